/**
 * The membership check that the first scene waits on. The first setEnabled(true) requests
 * AppConfig.buildStatsUrl(); the check then always ends with one event: type 0 with the
 * comma-separated answer when the server accepts, type 1 for any other outcome (refusal,
 * an error, a malformed answer or no answer in time), after which the game runs in its
 * trial mode.
 */
public final class CertificationCheck implements ToggleSource {
    // Longer than the downloader's own 60 s idle limit, for a connection that never opens.
    private static final long TIME_LIMIT = 90000L;

    private RecordStore http;
    private AppConfig config;
    private boolean started;
    private boolean done;
    private long startTime;
    private int eventType;
    private String payload;

    public CertificationCheck(RecordStore http, AppConfig config) {
        this.http = http;
        this.config = config;
    }

    public final void setEnabled(boolean enabled) {
        if (!enabled || this.started) {
            return;
        }
        this.started = true;
        this.startTime = System.currentTimeMillis();
        try {
            this.http.write2(this.config.buildStatsUrl(), null, 512, 60000L);
        } catch (Throwable e) {
            this.finish(1, null);
        }
    }

    public final boolean hasEvent() {
        if (this.started && !this.done) {
            if (this.http.setReadOnly(true)) {
                if (System.currentTimeMillis() - this.startTime > TIME_LIMIT) {
                    this.finish(1, null);
                }
            } else {
                byte[] body = this.http.getBytes();
                if (this.http.getCount() == 200 && body != null && isAnswer(new String(body))) {
                    this.finish(0, new String(body));
                } else {
                    this.finish(1, null);
                }
                this.http.close();
            }
        }
        return this.done;
    }

    public final int getEventType() {
        return this.eventType;
    }

    public final String getEventPayload() {
        return this.payload;
    }

    private void finish(int type, String text) {
        this.eventType = type;
        this.payload = text;
        this.done = true;
    }

    // As in the ranking answers, field [0] below 100 is a success code. The first scene then reads
    // [2] the membership level and, if present, [3] a YYYYMMDD date.
    private static boolean isAnswer(String text) {
        try {
            String[] fields = GameOptions.splitString(text, ",", 4);
            if (Integer.parseInt(fields[0]) >= 100) {
                return false;
            }
            Integer.parseInt(fields[2]);

            return fields.length <= 3 || fields[3].length() >= 8;
        } catch (Throwable e) {
            return false;
        }
    }
}
