/**
 * Holds numeric settings spread over nine helper objects and lets callers read, step up or step
 * down one of them, chosen by an (x, y) pair. loadConfig seeds settings from a LayoutGrid picked
 * by stage and page and resets spacing and alignment to 0. advance and retreat map the pair
 * through FrameIndexTable.frameIndices to a setting index 0 to 10, then move that setting with
 * stepForward or stepBackward inside fixed bounds; getValueByIndex reads the same eleven settings
 * by the same numbering. Setting 10, alignment, is moved repeatedly until GameContext2.timeline
 * accepts the resulting step.
 */
public final class GameState {

    public GameOptions state;
    public PlayerSlot playerSlot;
    public LayoutInfo layoutInfo;
    public ConfigHolder configHolder;
    public IndexedOwner indexedOwner;
    private ChildScene childScene;
    public Point2 point;
    public Position position;
    private OwnedIndex ownedIndex;

    /**
     * Every helper is built with this GameState so it can refer back to it; the Placeholder is
     * created the same way but no reference is kept here.
     */
    public GameState() {
        this.state = new GameOptions(this);
        this.playerSlot = new PlayerSlot(this);
        this.layoutInfo = new LayoutInfo(this);
        this.configHolder = new ConfigHolder(this);
        this.indexedOwner = new IndexedOwner(this);
        this.childScene = new ChildScene(this);
        this.point = new Point2(this);
        this.position = new Position(this);
        this.ownedIndex = new OwnedIndex(this);
        new Placeholder(this);
    }

    /**
     * Stage 2 and stage 4 each use one fixed layout and ignore page; any other stage uses
     * ReelTables.layouts[page], so page must be a valid index there, and pages 2 to 9 also preset
     * one helper setting.
     */
    public final void loadConfig(int stage, int page) {
		SpriteFrame layout;
        if (stage == 2) {
            layout = ReelTables.defaultLayout;
        } else if (stage == 4) {
            layout = ReelTables.tertiaryLayout;
        } else {
            layout = ReelTables.layouts[page];
            // Only one helper is touched per page; pages 0, 1 and any page above 9 change none,
            // and presets made by earlier calls are not cleared.
            switch(page) {
                case 2:
                    this.playerSlot.second = 1;
                    this.playerSlot.first = 100;
                    break;
                case 3:
                    this.layoutInfo.mode = 5;
                    break;
                case 4:
                    this.indexedOwner.index = 4;
                    break;
                case 5:
                    this.configHolder.level = 10;
                    break;
                case 6:
                    this.childScene.second = 1;
                    this.childScene.first = 100;
                    break;
                case 7:
                    this.point.column = 510;
                    this.point.row = 5;
                    break;
                case 8:
                    this.position.row = 3;
                    this.position.column = 9;
                    break;
                case 9:
                    this.ownedIndex.index = 3;
            }
        }

        // Copied for every stage and page; spacing and alignment always restart at 0, so any
        // previous step position is discarded.
        this.state.offsetX = layout.lastIndex;
        this.state.width = layout.stepY;
        this.state.height = layout.stepX;
        this.state.offsetY = layout.originY;
        this.state.spacing = 0;
        this.state.alignment = 0;
    }

    /**
     * Values up to 15 pass through unchanged, 16 becomes 22 and anything above 16 drops by one, so
     * 17 gives 16 and 22 gives 21.
     */
    public final int getCurrentStep() {
        return this.state.alignment <= 15 ? this.state.alignment : (this.state.alignment == 16 ? 22 : this.state.alignment - 1);
    }

    /**
     * The wrap argument is passed on as the force flag, which decides whether a value at the top
     * bound jumps to the bottom or the sentinel instead of staying at the top.
     */
    public final void advance(int x, int y, boolean wrap) {
        int result;
        switch(FrameIndexTable.frameIndices[x][y]) {
            case 0:
                result = stepForward(this.state.owner, this.state.width, 256, 0, 32, -1, true, wrap);
                this.state.width = result;
                break;
            case 1:
                result = stepForward(this.state.owner, this.state.offsetX, 20, 2, 1, -1, true, wrap);
                this.state.offsetX = result;
                break;
            case 2:
                // No wrap here, so the sentinel is min: with force, 980 goes to 990 and 990 goes
                // back to 10; without force, 990 stays at 990.
                result = stepForward(this.state.owner, this.state.height, 990, 10, 10, -1, false, wrap);
                this.state.height = result;
                break;
            case 3:
                result = stepForward(this.state.owner, this.state.offsetY, 6, 2, 1, -1, false, wrap);
                this.state.offsetY = result;
                break;
            case 4:
                result = stepForward(this.state.owner, this.state.spacing, 1, 0, 1, -1, false, wrap);
                this.state.spacing = result;
                break;
            case 5:
                result = stepForward(this.playerSlot.owner, this.playerSlot.second, 2, 0, 1, -1, false, wrap);
                this.playerSlot.second = result;
                break;
            case 6:
                result = stepForward(this.playerSlot.owner, this.playerSlot.first, 200, 0, 10, -1, false, wrap);
                this.playerSlot.first = result;
                break;
            case 7:
                result = stepForward(this.indexedOwner.owner, this.indexedOwner.index, 9, 1, 1, -1, false, wrap);
                this.indexedOwner.index = result;
                break;
            case 8:
                result = stepForward(this.configHolder.owner, this.configHolder.level, 20, 2, 1, -1, false, wrap);
                this.configHolder.level = result;
                break;
            case 9:
                result = stepForward(this.ownedIndex.owner, this.ownedIndex.index, 10, 1, 1, -1, false, wrap);
                this.ownedIndex.index = result;
                break;
            case 10:
                int step = this.state.alignment;

                // keep stepping until an enabled step is reached; restore the start value if stepping stalls
                for(this.state.alignment = stepForward(this.state.owner, this.state.alignment, 22, 0, 1, -1, false, wrap); !GameContext2.timeline.isEnabled(this.state.owner.getCurrentStep() == 22 ? 15 : this.state.owner.getCurrentStep()); ) {
                    int current = this.state.alignment;
                    this.state.alignment = stepForward(this.state.owner, this.state.alignment, 22, 0, 1, -1, false, wrap);
                    // A repeated value means stepForward hit the top bound without force and can
                    // move no further, so the search stops and restores the start value.
                    if (current == this.state.alignment) {
                        this.state.alignment = step;
                        break;
                    }
                }
        }

    }

    /**
     * Mirror of advance using stepBackward with the same bounds and step sizes per setting, so
     * each step taken by advance is undone here except at the bounds and the -1 sentinel.
     */
    public final void retreat(int x, int y, boolean wrap) {
        int result;
        switch(FrameIndexTable.frameIndices[x][y]) {
            case 0:
                result = stepBackward(this.state.owner, this.state.width, 256, 0, 32, -1, true, wrap);
                this.state.width = result;
                break;
            case 1:
                result = stepBackward(this.state.owner, this.state.offsetX, 20, 2, 1, -1, true, wrap);
                this.state.offsetX = result;
                break;
            case 2:
                result = stepBackward(this.state.owner, this.state.height, 990, 10, 10, -1, false, wrap);
                this.state.height = result;
                break;
            case 3:
                result = stepBackward(this.state.owner, this.state.offsetY, 6, 2, 1, -1, false, wrap);
                this.state.offsetY = result;
                break;
            case 4:
                result = stepBackward(this.state.owner, this.state.spacing, 1, 0, 1, -1, false, wrap);
                this.state.spacing = result;
                break;
            case 5:
                result = stepBackward(this.playerSlot.owner, this.playerSlot.second, 2, 0, 1, -1, false, wrap);
                this.playerSlot.second = result;
                break;
            case 6:
                result = stepBackward(this.playerSlot.owner, this.playerSlot.first, 200, 0, 10, -1, false, wrap);
                this.playerSlot.first = result;
                break;
            case 7:
                result = stepBackward(this.indexedOwner.owner, this.indexedOwner.index, 9, 1, 1, -1, false, wrap);
                this.indexedOwner.index = result;
                break;
            case 8:
                result = stepBackward(this.configHolder.owner, this.configHolder.level, 20, 2, 1, -1, false, wrap);
                this.configHolder.level = result;
                break;
            case 9:
                result = stepBackward(this.ownedIndex.owner, this.ownedIndex.index, 10, 1, 1, -1, false, wrap);
                this.ownedIndex.index = result;
                break;
            case 10:
                int step = this.state.alignment;

                // keep stepping until an enabled step is reached; restore the start value if stepping stalls
                for(this.state.alignment = stepBackward(this.state.owner, this.state.alignment, 22, 0, 1, -1, false, wrap); !GameContext2.timeline.isEnabled(this.state.owner.getCurrentStep() == 22 ? 15 : this.state.owner.getCurrentStep()); ) {
                    int current = this.state.alignment;
                    this.state.alignment = stepBackward(this.state.owner, this.state.alignment, 22, 0, 1, -1, false, wrap);
                    if (current == this.state.alignment) {
                        this.state.alignment = step;
                        break;
                    }
                }
        }

    }

    public final int valueAt(int x, int y) {
        return this.getValueByIndex(FrameIndexTable.frameIndices[x][y]);
    }

    /**
     * Uses the same 0 to 10 numbering as advance and retreat; any other index yields -1, which for
     * width or offsetX is also the wrap sentinel, so -1 alone does not show the index was bad.
     */
    public final int getValueByIndex(int index) {
        switch(index) {
            case 0:
                return this.state.width;
            case 1:
                return this.state.offsetX;
            case 2:
                return this.state.height;
            case 3:
                return this.state.offsetY;
            case 4:
                return this.state.spacing;
            case 5:
                return this.playerSlot.second;
            case 6:
                return this.playerSlot.first;
            case 7:
                return this.indexedOwner.index;
            case 8:
                return this.configHolder.level;
            case 9:
                return this.ownedIndex.index;
            case 10:
                return this.state.alignment;
            default:
                return -1;
        }
    }

    /**
     * With wrap the sentinel is -1, otherwise it is min. A value at or above max (other than -1)
     * goes to the sentinel when force is set and to max otherwise; with wrap, -1 moves to min;
     * anything else grows by step without clamping, so 250 with step 32 gives 282.
     */
    static int stepForward(GameState owner, int value, int max, int min, int step, int reserved, boolean wrap, boolean force) {
		int sentinel;
		if(wrap) {
			sentinel = -1;
		} else {
			sentinel = min;
		}
		
		int result;
        if (value >= max && value != -1) {
			if(force) {
				result = sentinel;
			} else {
				result = max;
			}
		} else if(wrap && value == sentinel) {
			result = min;
		} else {
			result = value + step;
		}
		
		return result;
    }

    /**
     * At or below min (other than -1), wrap always gives -1, and without wrap force gives max
     * while no force keeps min; with wrap, -1 goes to max under force and stays -1 otherwise;
     * anything else drops by step, so width 32 gives 0, then -1, then 256 with force.
     */
    static int stepBackward(GameState owner, int value, int max, int min, int step, int reserved, boolean wrap, boolean force) {
		int sentinel;
		if(wrap) {
			sentinel = -1;
		} else {
			sentinel = max;
		}
		
		int result;
        if (value <= min && value != -1) {
			if(force) {
				if(wrap) {
					result = -1;
				} else {
					result = sentinel;
				}
			} else {
				result = wrap ? -1 : min;
			}
		} else if(wrap && value == sentinel) {
			result = force ? max : -1;
		} else {
			result = value - step;
		}
		
		return result;
    }
}
