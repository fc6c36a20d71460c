/*
 * Plain holder for a post's message, icon URL, link URL and link title.
 */
package com.draviria.social.data;

public class PublishData {
    public String messsage;
    public String iconURL;
    public String linkURL;
    public String linkTitle;
}
