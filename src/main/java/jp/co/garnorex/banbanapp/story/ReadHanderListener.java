/*
 * Receives a message's growing prefix while it is revealed, then its full text once.
 */
package jp.co.garnorex.banbanapp.story;

public interface ReadHanderListener {
    public void onRead(String readText);
    public void onReadComplete(String readText);
}
