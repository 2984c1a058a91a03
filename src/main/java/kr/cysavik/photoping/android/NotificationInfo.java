/*
 * Mutable holder for one push message's fields, filled by the service and read by the notification
 * task. Title and message start empty, the other strings stay null until set, and id defaults to
 * 0.
 */
package kr.cysavik.photoping.android;

class NotificationInfo {
    public int id;
    public String title;
    public String message;
    public String ticker;
    public String photoUrl;
    public String number;
    public String uri;
    public String myFeedId;
    public String followFeedId;
    public String messageId;
    public String sound;
    public String vibration;

    final GCMIntentService service;

    NotificationInfo(GCMIntentService service) {
        this.service = service;
        this.title = "";
        this.message = "";
    }

}
