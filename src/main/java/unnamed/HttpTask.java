/*
 * Runs an HTTP request and reports its progress to a Downloader through numbered status codes. In
 * synchronous mode, start opens a FrameDecoder, which calls back into this object. onCancelled
 * with reason 6 triggers sendRequest, onSelected delivers progress (kind 1) and the reply body
 * (kind 0), and other reasons end the request. In async mode, start launches a WorkerTask thread
 * instead, and the static execute performs an exchange over a MIDP HttpConnection. Both paths
 * share the done flag, which silences later failure reports, and static counters total the bytes
 * and time across tasks.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.felix.framework.core.AppInfo;

/**
 * Handle http request
 */
public final class HttpTask implements Listener {
    /**
     * False while a request is in flight. The failure branches of onCancelled and the end of
     * execute report only while it is false.
     */
    private boolean done;
    private String url;
    private String method;
    private Hashtable params;
    private Downloader listener;
    private byte[] data;
    /**
     * Framed connection for the synchronous path. It is kept between requests while open so the
     * next start can send at once, and nulled by cancel or closeConnection.
     */
    private FrameDecoder connection;
    private HttpRequest request;
    /**
     * When true, requests ask for gzip and replies are passed through GzipCodec.decompress.
     */
    public boolean acceptGzip;
    /**
     * Shared by all tasks and updated under the HttpTask class lock.
     */
    private static int totalTime;
    public static int totalBytes;
    /**
     * Set only in the static initializer. While true, a finished synchronous reply leaves the
     * connection open for reuse.
     */
    private static boolean keepConnectionOpen;

    /**
     * Chooses in start between the FrameDecoder path and a WorkerTask thread.
     */
    private boolean async;
    private int appVersion;
    private String appId;

    static {
        totalTime = 0;
        totalBytes = 0;

        keepConnectionOpen = true;
    }


    public HttpTask(String url, String method, Hashtable params, Downloader listener, boolean async) {
        this.acceptGzip = true;
        // done starts true, so isDone reports true until start runs.
        this.done = true;
        // Overwritten by assign just below with the async argument.
        this.async = false;

        // The app id and version are read from AppInfo here and on each configure, and are pushed
        // onto the transport before every new connect.
        this.assign(AppInfo.getAppId(), AppInfo.getAppVersion(), url, method, params, listener, async);
    }

    /**
     * Retargets the task for another request while keeping the current connection and done flag,
     * so a later start can reuse an open connection.
     */
    public final void configure(String url, String method, Hashtable params, Downloader listener, boolean async) {
        this.assign(AppInfo.getAppId(), AppInfo.getAppVersion(), url, method, params, listener, async);
    }


    private void assign(String appId, int appVersion, String url, String method, Hashtable params, Downloader listener, boolean async) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.listener = listener;
        this.async = async;
        this.appId = appId;
        this.appVersion = appVersion;
    }

    /**
     * Start Http Task, Synchronize or Asynchronize
     */
    public final void start() {
        try {
            // Cleared first so that failures from this attempt get reported.
            this.done = false;
            if (!this.async) {
                if (this.connection == null) {
                    this.connection = new FrameDecoder(this.appId, this.appVersion, this);
                }

                // An open connection from an earlier request is reused directly. Otherwise status
                // 0 is reported and connect runs, and sendRequest follows when the connection
                // calls onCancelled with reason 6.
                if (this.connection.isOpen()) {
                    this.sendRequest();
                } else {
                    this.connection.getTransport().setAppId(this.appId);
                    this.connection.getTransport().setAppVersion(this.appVersion);
                    if (this.listener != null) {
                        this.listener.onDownloadStatus(0, this.url, -1L, -1L);
                    }
                    this.connection.connect();
                }
            } else { // start async thread
                // The framed connection is closed before the thread path takes over, but the field
                // still references it.
                if (this.connection != null) {
                    this.connection.close();
                }
                new Thread(new WorkerTask(this)).start();
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.onDownloadStatus(4, url, -1L, -1L);
            }
        }
    }

    public final void setTimeout(int timeout) {
        if (connection != null) {
            // Passes the value to the connection's tick, and does nothing before a synchronous
            // start has created one.
            connection.tick(timeout);
        }

    }

    public final void cancel() {
        // The connection is dropped, even while it is still connecting (closeConnection keeps
        // those), so the cancelled reply cannot reach the next request, which opens a fresh one.
        // Later failure callbacks stay silent because done is true.
        done = true;
        if (connection != null) connection.close();
        connection = null;
        if (this.listener != null) {
            this.listener.onDownloadStatus(5, url, -1L, -1L);
        }
    }


    /**
     * Closes and drops the connection only if it is open. One still connecting is left in place,
     * and a null field stays null.
     */
    private void closeConnection() {
        if (connection != null && !connection.isOpen()) return;
        if (connection != null) {
            connection.close();
        }
        connection = null;
    }

    public final byte[] getData() {
        return data;
    }

    /**
     * Replaces only spaces, so "a b/c d" becomes "a%20b/c%20d" and every other character is copied
     * as is.
     */
    private static String encodeSpaces(String s) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                buffer.append("%20");
            } else {
                buffer.append(s.charAt(i));
            }
        }
        return buffer.toString();
    }

    /**
     * Joins the parameters as k=v&k=v in Hashtable enumeration order, each value form-encoded.
     */
    private static String joinParams(Hashtable params) {
        StringBuffer args = new StringBuffer("");
        if (params != null && params.size() > 0) {
            Enumeration enumeration = params.keys();
            do {
                if (!enumeration.hasMoreElements()) {
                    break;
                }
                String key = (String) enumeration.nextElement();
                args.append(key).append('=').append(encodeValue(params.get(key).toString()));
                // The separator is added only when another key follows, so there is no trailing
                // '&'. Null or empty params give an empty string.
                if (enumeration.hasMoreElements())
                    args.append('&');
            } while (true);
        }
        return args.toString();
    }

    /**
     * Form-encodes a parameter value: letters, digits and "-_.*" pass, and every other UTF-8 byte
     * becomes %XX, so "a&b=c" is sent as "a%26b%3Dc".
     */
    private static String encodeValue(String s) {
        StringBuffer buffer = new StringBuffer();
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the platform default encoding if UTF-8 is not supported.
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                buffer.append((char) b);
            } else {
                // Writes the high nibble then the low nibble as uppercase hex, so é, which is
                // UTF-8 C3 A9, becomes "%C3%A9".
                buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return buffer.toString();
    }

    public final void onSelected(int connectionId, int kind, Object data) {
        if (connection == null) return;
        // Events from any connection other than the current one, such as one dropped by cancel,
        // are ignored.
        if (connectionId == connection.id) switch (kind) {
            case 0x0:
                this.data = (byte[]) data;
                if (acceptGzip && (this.data != null)) {
                    try {
                        // If decompression throws, data keeps the bytes as received.
                        this.data = GzipCodec.decompress(this.data);
                    } catch (Exception e) {

                    }

                }

                int length = 0;
                if (this.data != null) {
                    length = this.data.length;
                }
                done = true;
                // With keepConnectionOpen true the connection stays open, and the next start
                // writes over it directly.
                if (!HttpTask.keepConnectionOpen)  this.closeConnection();
                synchronized (HttpTask.class) {
                    HttpTask.totalBytes += length;
                    // totalTime is copied from Stats here, whereas execute adds its own elapsed
                    // time to it.
                    HttpTask.totalTime = Stats.totalTime;
                }
                if (listener != null) {
                    if (length < 0) {
                        listener.onDownloadStatus(4, url, length, length);
                    } else {
                        // Status 7 carries the body length as both total and current, e.g. 2048
                        // and 2048.
                        listener.onDownloadStatus(7, url, length, length);
                    }
                }
                break;
            case 0x1:
                int percent = ((Integer) data).intValue();
                if (listener != null) {
                    // Progress is reported with the total fixed at 100 and percent as the current value.
                    listener.onDownloadStatus(2, url, 100L, percent);
                }
                break;
        }
    }

    /**
     * Builds one request and writes it over the current connection. start calls it when the
     * connection is already open, and onCancelled reason 6 calls it after a connect.
     */
    private void sendRequest() {
        if (listener != null) {
            listener.onDownloadStatus(1, url, 0L, 0L);
        }

        // The field is overwritten with the encoded URL, so every later status report for this
        // task carries that form.
        url = encodeSpaces(url);
        Hashtable headers = new Hashtable();
        if (acceptGzip) {
            headers.put("Accept-Encoding", "gzip");
        }
        // Parameters are joined and form-encoded by joinParams before HttpRequest serializes them
        // with these headers.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        request = new HttpRequest(url, method, joinParams(params), headers);
        System.out.println(new StringBuffer().append(url).append("\n").append(request.toString()).toString());
        try {
            // A write error ends the request as a failure (4), as a failed start does.
            connection.write(request.toBytes());
        } catch (Exception e){
            done = true;
            if (listener != null) {
                listener.onDownloadStatus(4, url, -1L, -1L);
            }
        }
    }

    public final void onCancelled(int connectionId, int reason,
                                  Object objDetail) {
        // Each branch acts only for the current connection's id. Reasons -1, 3, 5 and 0 close and
        // drop an open connection, and unless the task is done they report a final status: 4 for
        // -1, 3 and 5, and 3 for 0. Reason -1 passes objDetail's text in place of the URL.
        switch (reason) {
            case -1:
                if (connection == null) break;
                if (connectionId == connection.id) {
                    closeConnection();
                    if (!done) {
                        listener.onDownloadStatus(4, objDetail.toString(), 0, 0);
                    }
                    done = true;
                }
                break;
            case 0x7:
                if (connection == null) break;
                if (connectionId == connection.id) {
                    // Reason 7 only reports status 0 with an empty URL, leaving done and the
                    // connection unchanged.
                    listener.onDownloadStatus(0, "", 0, 0);
                }
                break;
            case 0x3:
            case 0x5:
                if (connection == null) break;
                if (connectionId == connection.id) {
                    closeConnection();
                    if (!done) {
                        listener.onDownloadStatus(4, url, 0, 0);
                    }
                    done = true;
                }
                break;
            case 0x2:
                if (connection == null) break;
                if (connectionId == connection.id) {
                    // Reason 2 never acts: a matching id breaks here, and a different id falls
                    // into case 0, whose identical id check then fails.
                    break;
                }
            case 0x0:
                if (connection == null) break;
                if (connectionId == connection.id) {
                    closeConnection();
                    if (!done) {
                        listener.onDownloadStatus(3, url, 0, 0);
                    }
                    done = true;
                }
                break;

            case 0x6:
                if (connection == null) break;
                if (connectionId == connection.id) {
                    // This is the step through which start's connect leads to sendRequest.
                    this.sendRequest();
                }
                break;
        }
    }

    public final boolean isDone() {
        return done;
    }

    // Runs the request over an HttpConnection on the calling thread
    static void execute(HttpTask httptask) throws IOException {
        httptask.url = encodeSpaces(httptask.url);
        System.out.println(new StringBuffer().append("http URL:").append(httptask.url).toString());
        HttpConnection httpconnection = null;
        DataInputStream datainputstream = null;
        ByteArrayOutputStream bytearrayoutputstream = null;
        // Parameters are joined once, then sent as a UTF-8 POST body or appended to the URL for
        // any other method.
        String args = joinParams(httptask.params);

        if (httptask.listener != null) {
            httptask.listener.onDownloadStatus(0, httptask.url, -1L, -1L);
        }

        if ("POST".equals(httptask.method)) {
            httpconnection = (HttpConnection) Connector.open(httptask.url);

            if (httptask.acceptGzip) {
                httpconnection.setRequestProperty("Accept-Encoding", "gzip");
            }

            httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpconnection.setRequestMethod("POST");
            // An empty parameter string sends no body.
            if (!"".equals(args)) {
                DataOutputStream dataoutputstream = httpconnection.openDataOutputStream();
                dataoutputstream.write(args.getBytes("UTF-8"));
                dataoutputstream.flush();
                dataoutputstream.close();
            }
        } else {
            httptask.url = httptask.encodeSpaces(new StringBuffer().append(httptask.url).append("?").append(args).toString());
            httpconnection = (HttpConnection) Connector.open(httptask.url);
            if (httptask.acceptGzip) {
                httpconnection.setRequestProperty("Accept-Encoding", "gzip");
            }

            httpconnection.setRequestMethod("GET");
        }

        datainputstream = httpconnection.openDataInputStream();
        bytearrayoutputstream = new ByteArrayOutputStream();


        int contentLength = 0;
        int count = 0;
        int b = 0;
        Thread.yield();
        long time = System.currentTimeMillis();
        try {
            // HttpConnection.getLength gives -1 when the server sends no length, and that value is
            // then passed on as the total in every report.
            contentLength = (int) httpconnection.getLength();
            while ((b = datainputstream.read()) != -1) {
                count++;
                // Every 512 bytes, status 2 reports the total and the bytes read so far, and a 1
                // ms sleep lets other threads run. A 1500-byte reply reports at 512 and 1024.
                if (count % 512 == 0) {
                    if (httptask.listener != null) {
                        httptask.listener.onDownloadStatus(2, httptask.url, contentLength, count);
                    }
                    try {
                        Thread.sleep(1L);
                    } catch (Exception exception) {
                    }
                }

                bytearrayoutputstream.write(b);


            }
        } finally {
            // The stream and the connection are closed whether the read ends or fails.
            datainputstream.close();
            httpconnection.close();
        }
        try {
            bytearrayoutputstream.close();
        } catch (Exception e) {
        }
        httptask.data = bytearrayoutputstream.toByteArray();
        time = System.currentTimeMillis() - time;
        synchronized (HttpTask.class) {
            // Bytes and time are added before gunzip, so the totals count the bytes as read.
            httptask.totalBytes += httptask.data.length;
            httptask.totalTime += time;
        }

        if (httptask.acceptGzip) {
            try {
                // If decompression throws, data keeps the bytes as read.
                httptask.data = GzipCodec.decompress(httptask.data);
            } catch (Exception e) {

            }

        }

        // A cancelled task is done already and its listener has had the cancel status (5), so it
        // hears nothing more. The header length is reported as both sizes.
        if (httptask.done) {
            return;
        }
        httptask.done = true;
        if (httptask.listener != null) {
            httptask.listener.onDownloadStatus(7, httptask.url, contentLength, contentLength);
        }
    }

    /**
     * Sets done whatever flag is and always returns true.
     */
    static boolean markDone(HttpTask httptask, boolean flag) {
        httptask.done = true;
        return true;
    }

    static Downloader getListener(HttpTask httptask) {
        return httptask.listener;
    }


}
