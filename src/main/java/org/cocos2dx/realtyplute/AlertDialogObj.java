/*
 * Holds an alert's title and message, both starting as empty strings rather than null.
 */
package org.cocos2dx.realtyplute;

class AlertDialogObj {
	
	public String titleString;             //标题
	public String messageString;          //内容     
	public AlertDialogObj(){
		titleString = "";
		messageString = "";
	}
}
