/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.msgjet;

public class MsgSendFactory {
    private static final MsgSender SENDER = new MsgSender();

    public static MsgSender getSender() {
        return SENDER;
    }
}
