// HTTP side of the local portal replacement (see PortalStub): routes each plain HTTP request on the
// portal port to its answer.
package de.briredex.portalstub;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.nio.charset.StandardCharsets;
import java.util.Map;

class PortalHttpHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

    private static final String JSON = "application/json; charset=utf-8";

    private final PortalStub stub;

    PortalHttpHandler(PortalStub stub) {
        this.stub = stub;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
        QueryStringDecoder query = new QueryStringDecoder(request.uri());
        Map<String, String> params = PortalStub.firstValues(query.parameters());
        String path = query.path();
        String host = request.headers().get(HttpHeaderNames.HOST, stub.url().substring("http://".length()));

        if (path.endsWith("/piwik.php")) {
            stub.recordHit(params);
            send(ctx, HttpResponseStatus.NO_CONTENT, "text/plain", "");
        } else if (path.equals("/")) {
            send(ctx, HttpResponseStatus.OK, "text/html; charset=utf-8", stub.portalPage(params.getOrDefault("language", "en"),
                    PortalStub.casSession(request.headers().get(HttpHeaderNames.COOKIE))));
        } else if (path.startsWith("/api/playlist/") && params.containsKey("clientType")) {
            answer(ctx, JSON, stub.playlist(path.substring("/api/playlist/".length()), host));
        } else if (path.startsWith("/api/deepcontent/") && params.containsKey("language")) {
            answer(ctx, JSON, stub.deepContent(path.substring("/api/deepcontent/".length()), params.get("language")));
        } else if (path.equals("/api/PaidContentApi/UpdateVoucherUsage")) {
            if (isEmpty(params.get("voucher")) || isEmpty(params.get("dfp")) || !params.containsKey("flag"))
                send(ctx, HttpResponseStatus.BAD_REQUEST, "text/plain", "voucher, dfp and flag are needed");
            else
                answer(ctx, JSON, stub.updateVoucherUsage(params.get("voucher"), params.get("dfp"), Boolean.parseBoolean(params.get("flag"))));
        } else if (path.startsWith("/player/theme/")) {
            answer(ctx, "text/xml; charset=utf-8", PortalStub.file("theme", path.substring("/player/theme/".length())));
        } else if (path.startsWith("/src/resources/languages/")) {
            answer(ctx, JSON, PortalStub.file("languages", path.substring("/src/resources/languages/".length())));
        } else if (path.startsWith("/media/")) {
            answer(ctx, "video/mp4", PortalStub.file("media", path.substring("/media/".length())));
        } else if (path.equals("/stub/pa") && params.containsKey("on")) {
            stub.setPa(Boolean.parseBoolean(params.get("on")));
            send(ctx, HttpResponseStatus.OK, JSON, stub.paState());
        } else if (path.equals("/stub/ife") && params.containsKey("session") && params.containsKey("access")) {
            stub.setIfeAccess(params.get("session"), Boolean.parseBoolean(params.get("access")));
            send(ctx, HttpResponseStatus.OK, JSON, stub.ifeState(params.get("session")));
        } else if (path.equals("/stub/hits")) {
            send(ctx, HttpResponseStatus.OK, JSON, stub.hitsJson());
        } else {
            send(ctx, HttpResponseStatus.NOT_FOUND, "text/plain", "not found: " + path);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void answer(ChannelHandlerContext ctx, String type, String body) {
        answer(ctx, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(ChannelHandlerContext ctx, String type, byte[] body) {
        if (body == null)
            send(ctx, HttpResponseStatus.NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else
            send(ctx, HttpResponseStatus.OK, type, body);
    }

    private static void send(ChannelHandlerContext ctx, HttpResponseStatus status, String type, String body) {
        send(ctx, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(ChannelHandlerContext ctx, HttpResponseStatus status, String type, byte[] body) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
        response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, body.length);
        response.headers().set(HttpHeaderNames.CONNECTION, "close");
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }
}
