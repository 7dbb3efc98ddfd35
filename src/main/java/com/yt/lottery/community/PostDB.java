/*
 * Declares an empty class with no fields or methods.
 */
package com.yt.lottery.community;

public class PostDB {
}
