/*
 * Keeps one device connected to a WebSocket server and sends it periodic heartbeats. bootstrap
 * stores the device id and Message handler, then starts the thread. run polls an HTTP endpoint
 * under host until it yields a WebSocket host, appends the device id, then loops every interval
 * milliseconds, reconnecting while the connected flag is false and otherwise sending a heartbeat
 * JSON. The client callbacks share that flag with this thread: they set it on open or any message
 * and clear it on close or failure.
 */
package com.uu.sdk;

import com.ok.OkClient;
import com.ok.client.WebSocketClient;
import com.ok.client.websocket.OnWebSocketMessageReceive;
import com.uu.sdk.inter.Message;
import com.uu.sdk.util.SysUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class UWebSocketSDK extends Thread implements Runnable {


    private Message message;

    private WebSocketClient webSocketClient;

    // 心跳包默认为25秒
    private int interval=25000;

    private String host = "https://sdk-host.example";
    private volatile boolean connected=false;

    private String deviceId=null;

    private static UWebSocketSDK instance = null;

    /**
     * Creates the single instance lazily, checking again under the class lock so that two
     * concurrent first calls build only one.
     */
    public static UWebSocketSDK getInstance(){
        if(instance==null){
            synchronized (UWebSocketSDK.class){
                if(null==instance){
                    instance=new UWebSocketSDK();
                }
            }
        }
        return instance;
    }

    /*打开连接的时间间隔，默认为25秒*/
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * start() comes from Thread, so a second bootstrap on the same instance throws
     * IllegalThreadStateException; setHost only takes effect before run reaches
     * obtainWebSocketAddress.
     */
    public UWebSocketSDK bootstrap(String deviceId, Message msg) {
        this.deviceId = deviceId;
        message=msg;
        start();
        return this;
    }


    // 反复请求服务器，直到拿到WebSocket地址
    private String obtainWebSocketAddress(){
        String websocket="/v1/api/websocket/get";
        String address=host+websocket;
        String json=null;
        String websocketaddress=null;
        while (true){
            // A null or empty body is retried at once, with no 10-second pause.
            if(json==null || json.equalsIgnoreCase("")) {
                json = OkClient.getInstance().getHttpClient().get(address);
                continue;
            }
            try {
                JSONObject jsonObject=new JSONObject(json);
                // Accepts only a body shaped like {"code":0,"data":{"host":"..."}}; any other
                // shape, a parse error or an empty host falls through to the reset and sleep
                // below.
                if(jsonObject.has("code")){
                    int code=jsonObject.getInt("code");
                    if(code==0){
                        if(jsonObject.has("data")){
                            Object obj=jsonObject.get("data");
                            if(obj instanceof  JSONObject){
                                JSONObject object=(JSONObject) obj;
                                if(object.has("host")){
                                    websocketaddress=object.getString("host");
                                    if(websocketaddress!=null && !websocketaddress.equalsIgnoreCase(""))
                                        return websocketaddress;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared so the next pass sends a fresh request instead of re-parsing the rejected
            // body.
            json=null;


            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // An interrupt during the back-off stops the main loop and hands null back to run.
                running=false;
                return null;
            }
        }
    }

    private void connwss(String wss){
        // The client and its callbacks are built once; later calls only reconnect the same client,
        // so only the first address passed in is used.
        if (webSocketClient == null) {
            webSocketClient = new WebSocketClient(wss);
            webSocketClient.setOnMessReceiver(new OnWebSocketMessageReceive() {
                @Override
                public void onOpen() {
                    connected=true;
                }

                @Override
                public void onMessage(String text) {
                    // Any incoming message also marks the link as up, which switches the loop to
                    // sending heartbeats.
                    connected=true;
                    if (message != null )
                        message.onMessage(text);
                }

                @Override
                public void onMessage(ByteBuffer data) {
                    connected=true;
                    if (message != null )
                        message.onMessage(data);
                }


                @Override
                public void onClosing(int code, String reason) {

                }

                @Override
                public void onClosed(int code, String reason) {
                    // Clearing the flag makes the next loop pass call connwss again.
                    connected=false;
                }

                @Override
                public void onFailure(Throwable e) {
                    connected=false;

                }
            });
        }

        webSocketClient.connect();
    }

    /**
     * Builds {"code":408,"data":{updateTime,publicIp,privateIp,deviceId}} and returns null only if
     * a put throws.
     */
    private String obtainHeartBeatData(String deviceId){
        String updateTime= SysUtil.getTime();

        String publicIp=SysUtil.getPublicIp();
        String privateIp=SysUtil.getPrivateIp();
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data=new JSONObject();
            data.put("updateTime",updateTime);
            data.put("publicIp",publicIp);
            data.put("privateIp",privateIp);
            data.put("deviceId",deviceId);
            jsonObject.put("data",data);
            jsonObject.put("code",408);

            return jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean running=true;

    @Override
    public void run() {
        super.run();

        // Blocks until the server answers code 0 with a non-empty data.host, or null on interrupt.
        String wss=obtainWebSocketAddress();
        // The id is concatenated directly, so host "ws/" and id "abc" give "ws/abc".
        wss=wss+deviceId;
        String json=null;

        while (running){
            if(!connected){
                connwss(wss);
            }else{
                String dat=obtainHeartBeatData(deviceId);
                if(dat==null){
                    json="{\"code\":408,\"data\":\"\"}";
                }else{
                    json=dat;
                }

                System.out.println(json);
                webSocketClient.send(json);
            }

            try {
                // One sleep paces both reconnects and heartbeats, so with the default of 25000 ms
                // a dropped link is retried about every 25 seconds.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                running=false;
            }
        }
    }
}
