/**
 * Gives one player's sound and display feedback, keyed by the player's index into the shared audio
 * hub and display controllers. showCellEffect picks a sound code from a fixed 20 by 20 table or
 * from row bands. The other methods use fixed codes. When display option 4 is 0, most effects also
 * add a count to the player's display controller.
 */
public final class PlayerEffects {
    private ActorFrame player;

    /**
     * Row r has nonzero entries only in columns 1 to r, and rows 0 and 1 are all zero. The only
     * values used are 0, 1, 2, 3, 4, 6 and 7.
     */
    private static int[][] lookupTable;

    static {
        int[][] table = new int[20][];
        table[0] = new int[20];
        table[1] = new int[20];
        table[2] = new int[20];
        table[2][1] = 1;

        table[3] = new int[20];
        table[3][1] = 1;
        table[3][2] = 2;
        table[3][3] = 1;

        table[4] = new int[20];
        table[4][1] = 1;
        table[4][2] = 2;
        table[4][3] = 3;
        table[4][4] = 1;

        table[5] = new int[20];
        table[5][1] = 1;
        table[5][2] = 2;
        table[5][3] = 3;
        table[5][4] = 4;
        table[5][5] = 2;

        table[6] = new int[20];
        table[6][1] = 1;
        table[6][2] = 2;
        table[6][3] = 3;
        table[6][4] = 4;
        table[6][5] = 4;
        table[6][6] = 2;

        table[7] = new int[20];
        table[7][1] = 1;
        table[7][2] = 2;
        table[7][3] = 3;
        table[7][4] = 4;
        table[7][5] = 4;
        table[7][6] = 4;
        table[7][7] = 3;

        table[8] = new int[20];
        table[8][1] = 1;
        table[8][2] = 2;
        table[8][3] = 3;
        table[8][4] = 6;
        table[8][5] = 4;
        table[8][6] = 4;
        table[8][7] = 4;
        table[8][8] = 3;

        table[9] = new int[20];
        table[9][1] = 1;
        table[9][2] = 2;
        table[9][3] = 3;
        table[9][4] = 6;
        table[9][5] = 3;
        table[9][6] = 4;
        table[9][7] = 4;
        table[9][8] = 4;
        table[9][9] = 3;

        table[10] = new int[20];
        table[10][1] = 1;
        table[10][2] = 2;
        table[10][3] = 3;
        table[10][4] = 6;
        table[10][5] = 2;
        table[10][6] = 3;
        table[10][7] = 4;
        table[10][8] = 4;
        table[10][9] = 4;
        table[10][10] = 4;

        table[11] = new int[20];
        table[11][1] = 1;
        table[11][2] = 2;
        table[11][3] = 4;
        table[11][4] = 6;
        table[11][5] = 2;
        table[11][6] = 3;
        table[11][7] = 4;
        table[11][8] = 7;
        table[11][9] = 4;
        table[11][10] = 4;
        table[11][11] = 4;

        table[12] = new int[20];
        table[12][1] = 1;
        table[12][2] = 2;
        table[12][3] = 4;
        table[12][4] = 6;
        table[12][5] = 2;
        table[12][6] = 3;
        table[12][7] = 4;
        table[12][8] = 7;
        table[12][9] = 4;
        table[12][10] = 4;
        table[12][11] = 4;
        table[12][12] = 4;

        table[13] = new int[20];
        table[13][1] = 1;
        table[13][2] = 2;
        table[13][3] = 4;
        table[13][4] = 6;
        table[13][5] = 1;
        table[13][6] = 2;
        table[13][7] = 3;
        table[13][8] = 4;
        table[13][9] = 7;
        table[13][10] = 3;
        table[13][11] = 4;
        table[13][12] = 4;
        table[13][13] = 4;

        table[14] = new int[20];
        table[14][1] = 1;
        table[14][2] = 2;
        table[14][3] = 4;
        table[14][4] = 6;
        table[14][5] = 1;
        table[14][6] = 2;
        table[14][7] = 3;
        table[14][8] = 4;
        table[14][9] = 7;
        table[14][10] = 2;
        table[14][11] = 3;
        table[14][12] = 4;
        table[14][13] = 4;
        table[14][14] = 4;

        table[15] = new int[20];
        table[15][1] = 1;
        table[15][2] = 2;
        table[15][3] = 3;
        table[15][4] = 4;
        table[15][5] = 6;
        table[15][6] = 1;
        table[15][7] = 3;
        table[15][8] = 4;
        table[15][9] = 7;
        table[15][10] = 1;
        table[15][11] = 2;
        table[15][12] = 3;
        table[15][13] = 4;
        table[15][14] = 4;
        table[15][15] = 4;

        table[16] = new int[20];
        table[16][1] = 1;
        table[16][2] = 2;
        table[16][3] = 3;
        table[16][4] = 4;
        table[16][5] = 6;
        table[16][6] = 1;
        table[16][7] = 3;
        table[16][8] = 4;
        table[16][9] = 7;
        table[16][10] = 1;
        table[16][11] = 2;
        table[16][12] = 3;
        table[16][13] = 4;
        table[16][14] = 4;
        table[16][15] = 4;
        table[16][16] = 4;

        table[17] = new int[20];
        table[17][1] = 1;
        table[17][2] = 2;
        table[17][3] = 3;
        table[17][4] = 4;
        table[17][5] = 6;
        table[17][6] = 1;
        table[17][7] = 2;
        table[17][8] = 3;
        table[17][9] = 4;
        table[17][10] = 7;
        table[17][11] = 1;
        table[17][12] = 2;
        table[17][13] = 3;
        table[17][14] = 2;
        table[17][15] = 3;
        table[17][16] = 4;
        table[17][17] = 4;

        table[18] = new int[20];
        table[18][1] = 1;
        table[18][2] = 2;
        table[18][3] = 3;
        table[18][4] = 4;
        table[18][5] = 6;
        table[18][6] = 1;
        table[18][7] = 2;
        table[18][8] = 3;
        table[18][9] = 4;
        table[18][10] = 7;
        table[18][11] = 1;
        table[18][12] = 2;
        table[18][13] = 3;
        table[18][14] = 2;
        table[18][15] = 3;
        table[18][16] = 4;
        table[18][17] = 4;
        table[18][18] = 4;

        table[19] = new int[20];
        table[19][1] = 1;
        table[19][2] = 2;
        table[19][3] = 3;
        table[19][4] = 4;
        table[19][5] = 6;
        table[19][6] = 1;
        table[19][7] = 2;
        table[19][8] = 3;
        table[19][9] = 4;
        table[19][10] = 7;
        table[19][11] = 1;
        table[19][12] = 2;
        table[19][13] = 3;
        table[19][14] = 2;
        table[19][15] = 3;
        table[19][16] = 4;
        table[19][17] = 4;
        table[19][18] = 4;
        table[19][19] = 4;

        lookupTable = table;
    }

    public PlayerEffects(ActorFrame laneOwner) {
        player = laneOwner;
    }

    /**
     * Both arguments are 1-based, so they are decremented before indexing. Below the clamp, row
     * must be at least 1 and n at most 20, or the table lookup throws.
     */
    public final void showCellEffect(int n, int row, boolean flag) {
        n--;
        // Rows past the last one are clamped to 19. For example, n=21 and row=21 become 20 and 20,
        // which are equal, so n becomes 19 and the lookup is table[19][19]=4. With n=21 and
        // row=25, n becomes 20 % 19 = 1 and the lookup is table[19][1]=1.
        if ((row -= 1) >= 19) {
            if (row == n) {
                n = 19;
            } else {
                n %= 19;
            }
            row = 19;
        }
        int effect = lookupTable[row][n];
        int sound = 0;
        // The diagonal cell picks its sound by row band instead of the table: rows 1 to 2 give 6,
        // 3 to 5 give 7, 6 to 8 give 8, 9 to 11 give 9, and 12 or more give 10. For example,
        // showCellEffect(9, 9, true) gives row 8 and sound 8.
        if (row > 0 && n == row) {
            if (row < 3) {
                sound = 6;
            } else if (row < 6) {
                sound = 7;
            } else if (row < 9) {
                sound = 8;
            } else if (row < 12) {
                sound = 9;
            } else {
                sound = 10;
            }
        } else if (effect >= 0 && effect <= 4) {
            sound = effect + 0;
        } else if (6 <= effect && effect <= 10) {
            sound = 6 + (effect - 6);
        }
        // Sounds 6 to 10 map to counts 1 to 5; sound 8, for example, adds 3.
        if (GameContext2.displayManager.getOption(4) == 0 && 6 <= sound && sound <= 10) {
            GameContext2.displayControllers[player.index].addCount(sound - 6 + 1);
        }
        // The flag controls only the sound; the count above is added either way.
        if (flag) {
            GameContext2.audioHub.playSound(player.index, sound);
        }
    }

    public final void playCancelEffect() {
        // Unlike the sound, the count depends on option 4.
        if (GameContext2.displayManager.getOption(4) == 0)
            GameContext2.displayControllers[player.index].addCount(8);
        GameContext2.audioHub.playSound(player.index, 5);
    }

    public final void playToggleEffect(boolean enabled) {
        // Enabled gives count 7 and sound 14; disabled gives count 6 and sound 13.
        int i = (enabled) ? 7 : 6;
        int j = (enabled) ? 14 : 13;
        if (GameContext2.displayManager.getOption(4) == 0)
            GameContext2.displayControllers[player.index].addCount(i);
        GameContext2.audioHub.playSound(player.index, j);
    }

    public final void playEndEffect() {
        SlotController game = GameContext2.board;

        // Only player 1 in board mode 1 gets the personal sound 16 instead of the count and the
        // channel stop; both paths end with global sound 32.
        if (game.mode == 1 && player.index == 1) {
            GameContext2.audioHub.playSound(player.index, 16);
            GameContext2.audioHub.playGlobal(32);
        } else {
            // This count and the two counts below are added without checking option 4.
            GameContext2.displayControllers[player.index].addCount(12);
            GameContext2.audioHub.getChannel().stop();
            GameContext2.audioHub.playGlobal(32);
        }
    }

    public final void playHitEffect() {
        GameContext2.displayControllers[player.index].addCount(10);
    }

    public final void playBounceEffect() {
        GameContext2.displayControllers[player.index].addCount(9);
    }
}
