// Stands in for the host's network request body: UTF-8 content with its media type.
package g.wrapper_net;

import java.nio.charset.StandardCharsets;

public class RequestBody {
    public final MediaType contentType;
    public final byte[] content;

    private RequestBody(MediaType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody create(MediaType contentType, String content) {
        return new RequestBody(contentType, content.getBytes(StandardCharsets.UTF_8));
    }
}
