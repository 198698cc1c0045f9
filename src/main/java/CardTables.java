/**
 * Per-character tables for the 22 selectable characters.
 *
 * The real values are not in the sources: every value here is a placeholder derived from what the
 * callers do with it.
 * - cardKinds: 0 = in the JAR and playable without the membership data (ItemList.isEnabledCode,
 *   LevelState.complete); otherwise the membership level that opens the character (compared with
 *   LevelState.level, 0..2, in LevelState.computeSlotStates and RankingTask; ModeSelectScene lists
 *   levels 1 and 2). Characters 0 and 1 are the trial pair and stay 0.
 * - cardRanks: list position (ranking screen, server fields) to character; cardOrder is its inverse.
 *   Placeholder order: the character order itself.
 * - cardFlags: story opponent tier 0..2 (SlotTracker.setup draws 3, 2 and 2 opponents from the
 *   enabled characters of tiers 0, 1 and 2, leaving the player out); every tier has at least four
 *   kind-0 characters so a story can be built with the JAR characters alone.
 * - groupMembers: opponent groups of the win-streak mode, one more group every 5 wins
 *   (SlotController.chooseNextSlot); here the characters of each tier. 22 members at most.
 */
public final class CardTables {

    public static final int[] cardKinds = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        1, 1, 1, 1, 1,
        2, 2, 2, 2, 2
    };

    public static final int[] cardRanks = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21
    };

    public static final int[] cardOrder = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21
    };

    public static final int[] cardFlags = {
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2
    };

    public static final int[][] groupMembers = {
        {0, 1, 2, 3, 12, 13, 14, 15},
        {4, 5, 6, 7, 16, 17, 18, 19},
        {8, 9, 10, 11, 20, 21}
    };

    private CardTables() {
    }
}
