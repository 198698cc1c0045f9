/**
 * Starts the game as a member: the membership check stays in force and its stand-in refuses, so
 * this test code alone puts in the state an accepted check leaves. A watcher replaces the check
 * that AppBootstrap installs as GameContext2.inputHandler, before the first scene (RankingTask)
 * reads it, by a source that reports event 0 with an answer "code,-,level,YYYYMMDD"; the game's
 * own accepted path then parses it, sets the membership level and date and switches to scene 1.
 */
final class Member implements ToggleSource {
    private final String answer;

    private Member(String answer) {
        this.answer = answer;
    }

    static GameHarness start(String answer, String... jadLines) throws Exception {
        Thread watcher = watch(answer);
        GameHarness game = GameHarness.start(jadLines);
        watcher.join();
        return game;
    }

    /** Starts as a member and goes from the title to the main menu (4). */
    static GameHarness toMainMenu(String answer) throws Exception {
        GameHarness game = start(answer);
        game.waitScene(3, 60000);
        game.pressUntil(GameHarness.FIRE, 4, 10000);
        game.waitSoftLabel(0, "\uff80\uff72\uff84\uff99", 5000); // ﾀｲﾄﾙ
        return game;
    }

    /** Restarts the game (GameHarness.restart), again as a member. */
    static void restart(GameHarness game, String answer) throws Exception {
        Thread watcher = watch(answer);
        game.restart();
        watcher.join();
    }

    private static Thread watch(final String answer) {
        final ToggleSource old = GameContext2.inputHandler; // a restart after a refused check: not that one
        Thread watcher = new Thread() {
            public void run() {
                long end = System.currentTimeMillis() + 20000;
                while ((!(GameContext2.inputHandler instanceof CertificationCheck) || GameContext2.inputHandler == old)
                        && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
                GameContext2.inputHandler = new Member(answer);
            }
        };
        watcher.setDaemon(true);
        watcher.start();
        return watcher;
    }

    public boolean hasEvent() {
        return true;
    }

    public void setEnabled(boolean active) {
    }

    public int getEventType() {
        return 0;
    }

    public String getEventPayload() {
        return answer;
    }
}
