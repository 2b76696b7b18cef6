// The backend stand-in (the app's REST and chat server, not available here): one server on
// 127.0.0.1 and a free port. socket.io (netty-socketio) answers under /api/chat; every other request
// passes down the same pipeline to the REST handler here: POST /api/<route> with a multipart form,
// and GET /files/<name> for the images that the app uploaded.
package com.dalterel.babydating.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

public class BackendServer {
    public final Store store = new Store();
    public final Api api = new Api();
    private final SocketIOServer socketServer;
    private final int port;

    public BackendServer() throws IOException {
        // Binding port 0 lets the OS pick a free port; only its number is kept, and socket.io
        // binds that port itself on start().
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext("/api/chat");
        config.setAllowCustomRequests(true);
        config.setMaxHttpContentLength(32 * 1024 * 1024);
        config.setMaxFramePayloadLength(32 * 1024 * 1024);
        socketServer = new SocketIOServer(config);
        socketServer.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                // Putting this handler ahead of netty-socketio's wrong-URL handler lets requests
                // outside /api/chat reach the REST code instead of being refused.
                pipeline.addBefore(WRONG_URL_HANDLER, "rest", new RestHandler());
            }
        });
        AccountRoutes.register(this);
        ParentRoutes.register(this);
        ShareReportRoutes.register(this);
        EventRoutes.register(this);
        GroupRoutes.register(this);
        DiscoverRoutes.register(this);
        MapRoutes.register(this);
        ChatRoutes.register(this);
        CreateRoutes.register(this);
        ProfileRoutes.register(this);
    }

    /** Starts the server and returns its base URL, "http://127.0.0.1:PORT/". */
    public String start() {
        socketServer.start();
        return getHost();
    }

    public void stop() {
        socketServer.stop();
    }

    public String getHost() {
        return "http://127.0.0.1:" + port + "/";
    }

    public SocketIOServer getSocketServer() {
        return socketServer;
    }

    /** Keeps the bytes and returns the URL they are served at. */
    public String saveFile(byte[] bytes, String extension) {
        String name = UUID.randomUUID() + extension;
        synchronized (store) {
            store.files.put(name, bytes);
        }
        return getHost() + "files/" + name;
    }

    private class RestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
            String path = request.uri().split("\\?")[0];
            FullHttpResponse response;
            if (path.startsWith("/verify/")) {
                boolean verified = AccountRoutes.verify(store, path.substring("/verify/".length()));
                response = reply(verified ? HttpResponseStatus.OK : HttpResponseStatus.NOT_FOUND,
                        (verified ? "Verified" : "Unknown code").getBytes(StandardCharsets.UTF_8), "text/plain");
            } else if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (store) {
                    bytes = store.files.get(path.substring("/files/".length()));
                }
                // Every stored file is served as image/jpeg, because uploads and chat images are
                // all saved with a .jpg name.
                response = bytes == null ? reply(HttpResponseStatus.NOT_FOUND, new byte[0], "text/plain")
                        : reply(HttpResponseStatus.OK, bytes, "image/jpeg");
            } else if (path.startsWith("/api/") && request.method() == HttpMethod.POST
                    && api.has(path.substring("/api/".length()))) {
                Map<String, String> fields = new HashMap<>();
                Map<String, String> uploads = new HashMap<>();
                HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
                try {
                    for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                        if (data instanceof FileUpload) {
                            FileUpload upload = (FileUpload) data;
                            uploads.put(upload.getName(), saveFile(upload.get(), ".jpg"));
                        } else if (data instanceof Attribute) {
                            fields.put(data.getName(), ((Attribute) data).getValue());
                        }
                    }
                } finally {
                    decoder.destroy();
                }
                try {
                    JsonObject body = api.handle(path.substring("/api/".length()), store, getHost(), fields, uploads);
                    response = reply(HttpResponseStatus.OK, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                } catch (RuntimeException e) {
                    // A route that fails answers as a real server would, rather than leaving the call open.
                    e.printStackTrace();
                    response = reply(HttpResponseStatus.INTERNAL_SERVER_ERROR, new byte[0], "text/plain");
                }
            } else {
                response = reply(HttpResponseStatus.NOT_FOUND, new byte[0], "text/plain");
            }
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }

        private FullHttpResponse reply(HttpResponseStatus status, byte[] bytes, String type) {
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(bytes));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            return response;
        }
    }
}
