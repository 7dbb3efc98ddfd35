// Stands in for the LeanCloud SDK and its service: the result of a CQL statement.
package com.avos.avoscloud;

public class AVCloudQueryResult {
}
