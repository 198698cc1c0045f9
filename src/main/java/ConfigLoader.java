/**
 * Keeps the given GameScreen and creates a SpriteNode that is handed the screen's display.
 */
public final class ConfigLoader {
    GameScreen settings;
    SpriteNode loader;

    public ConfigLoader(GameScreen gs) {
        this.settings = gs;
        (this.loader = new SpriteNode()).setData(gs.display);
    }
}
