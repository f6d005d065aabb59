/*
 * Wraps a java.net.HttpCookie so it can be stored with Java serialization, writing each attribute
 * by hand because HttpCookie does not implement Serializable. After deserialization the rebuilt
 * copy is held in clientCookie, and getCookie prefers it over the cookie given to the constructor.
 */
package com.welvetix.zoopandroidsdk.sessions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

@SuppressWarnings("WeakerAccess")
public class SerializableHttpCookie implements Serializable{

    /**
     * A fixed UID keeps previously stored streams readable after the class is recompiled.
     */
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * Default serialization skips transient fields, so writeObject and readObject carry their
     * contents instead; on a deserialized instance this final field stays null.
     */
    private transient final HttpCookie cookie;
    private transient HttpCookie clientCookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * The write order must match readObject field for field, or stored data reads back garbled.
     * The cookie that getCookie returns is written, so a restored cookie can be stored again.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        HttpCookie cookie = getCookie();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String attributeName = (String) in.readObject();
        String attributeValue = (String) in.readObject();
        // The HttpCookie constructor rejects an invalid or reserved name with
        // IllegalArgumentException, which propagates out of deserialization.
        clientCookie = new HttpCookie(attributeName, attributeValue);
        clientCookie.setComment((String) in.readObject());
        clientCookie.setCommentURL((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        clientCookie.setMaxAge(in.readLong());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setPortlist((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
        clientCookie.setDiscard(in.readBoolean());
    }
}
