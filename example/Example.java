// An example caller of the SDK: Example <server address> <device id>
import com.uu.sdk.UWebSocketSDK;
import com.uu.sdk.inter.Message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Both command-line arguments are required: with fewer than two, args[0] or args[1] throws
 * ArrayIndexOutOfBoundsException before bootstrap runs.
 */
public class Example {

    public static void main(String[] args) {
        UWebSocketSDK sdk = UWebSocketSDK.getInstance();
        sdk.setHost(args[0]);
        sdk.setInterval(5000);
        sdk.bootstrap(args[1], new Message() {
            @Override
            public void onMessage(String message) {
                System.out.println("text: " + message);
            }

            @Override
            public void onMessage(ByteBuffer message) {
                // Charset.decode reads the buffer's remaining bytes and advances its position, so
                // the buffer reads as empty afterwards; malformed UTF-8 is replaced rather than
                // thrown.
                System.out.println("binary: " + StandardCharsets.UTF_8.decode(message));
            }
        });
    }
}
