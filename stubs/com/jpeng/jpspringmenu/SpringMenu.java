// Stand-in for SpringMenu (com.jpeng.jpspringmenu); MainActivity only declares an unused field of
// this type, so it is empty.
package com.jpeng.jpspringmenu;

public class SpringMenu {
}
