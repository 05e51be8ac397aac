/*
 * Data for one queued notification: id, due time, texts and cancel flag.
 */
package org.cocos2dx.lib;

class NotificationMessage {
	public int _id;
	public long _time;
	public boolean _cancelPre;
	public String _title;
	public String _subject;
	public String _body;
}
