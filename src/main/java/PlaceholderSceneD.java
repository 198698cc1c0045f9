// 表の空き番。どのシーンからも要求されない
public final class PlaceholderSceneD extends MainMenuScreen {
}
