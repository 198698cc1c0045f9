/*
 * Passes a URL to the MIDlet's platformRequest and clears the score screen when that call returns
 * true; openStoreUrl sends the achievements' version-up URL through the same call.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

// プラットフォームにURLを開かせる。
public class UrlLauncher {
    public MIDlet midlet;
    public ScoreView screen;

    public void show(String url) {
        try {
            // A true result means the MIDlet must exit before the request is served.
            if (!midlet.platformRequest(url)) {
                return;
            }

            screen.clear();
        } catch (ConnectionNotFoundException e) {
        }

    }

    public void openStoreUrl() {
        show(GameContext2.achievements.getVersionUpUrl());
    }

    public UrlLauncher(MIDlet midlet, ScoreView screen) {
        this.midlet = midlet;
        this.screen = screen;
    }
}
