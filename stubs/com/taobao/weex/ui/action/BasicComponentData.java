/*
 * Stand-in for the Weex component description handed to a component's constructor.
 */
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
