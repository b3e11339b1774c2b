/*
 * Groups string keys for chat data: the session entity key and its user fields at the top level,
 * and, in each nested class, the entity key and field names for chat entries (deprecated) and for
 * chat messages.
 */
package kd.laver.dfa.common.chat.entity;

public class SessionConst {
    public static final String META_KEY = "dfa_chatsession";
    public static final String USER_KEY = "user";
    public static final String USER_NAME="username";

    /**
     * Each nested META_KEY has a different value from the outer one, so callers must reference the
     * class of the entity they read.
     */
    @Deprecated
    public static class ChatEntryConst {

        public static final String META_KEY = "dfa_chatentry";

        public static final String INPUT_KEY = "input";

        public static final String INPUT_TAG_KEY = "input_tag";

        public static final String OUTPUT_KEY = "output";

        public static final String OUTPUT_TAG_KEY = "output_tag";

        public static final String MONITOR_TRACE_ID_KEY = "monitortraceid";

        public static final String GAI_PROCESS_KEY = "gaiprocess";

        public static final String PROCESS_ID_KEY = "processid";

        public static final String CHAT_STATUS_KEY = "chatstatus";

        public static final String GAI_SESSION_ID_KEY = "gaisessionid";

        public static final String BEGIN_TIME_KEY = "begintime";

        public static final String FINISH_TIME_KEY = "finishtime";

    }

    public static class ChatMessageConst {
        public static final String META_KEY = "dfa_chatmessage";

        public static final String MSG_STATUS_KEY = "msg_status";

        public static final String PARENT_MSG_ID_KEY = "parentmsg";

        public static final String START_TIME_KEY = "start_time";

        public static final String END_TIME_KEY = "end_time";

        public static final String USER_TYPE_KEY = "user_type";

        public static final String CONTENT_KEY = "content";

        public static final String CONTENT_TAG_KEY = "content_tag";

        /**
         * Message records use "process" for the process link while entries use "processid", so the
         * two PROCESS_ID_KEY constants are not interchangeable.
         */
        public static final String PROCESS_ID_KEY = "process";

    }
}
