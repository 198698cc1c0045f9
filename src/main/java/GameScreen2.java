/**
 * Loads sprite data for 14 script-driven layers into 7 palettes and draws chosen groups of its 25
 * channels under those palettes, with several views built through helper objects. Each layer is
 * loaded in two calls. First, draw builds an EventLog for the layer and runs it against the
 * layer's SlotTable. Then loadText copies that table into the pair's row, column and chunk buffers
 * and sets the layer's bit in dirtyMask; after that, draw skips the layer until clearChannel(-1)
 * or a composite clear drops the bit. Ids 14-25 are composite groups that expand to several layers
 * through slotGroups, while groupTables records which sheet entry each of eight shared slots
 * should hold. The view methods clear or stop the channels, hand the work to the helpers and place
 * channels by copying points from the shared cursor bounds into scroll offsets.
 */
public final class GameScreen2 extends ChannelGroup {
   /**
    * The four arrays below all alias the inherited channels array, so an index into any of them
    * names the same channel.
    */
   final RenderQueue[] queues;
   final RenderQueue[] panels;
   final RenderQueue[] spriteLists;
   final RenderQueue[] items;
   /**
    * One SlotTable per layer; each size is the sum of that layer's counts in opTable that are not
    * -1, e.g. layer 4 gets 4 row plus 26 column entries = 30, and layer 11 gets its 14 chunk
    * entries.
    */
   private final SlotTable sprites[];
   /**
    * One EventLog per layer, rebuilt by draw each time an unloaded layer is drawn; even layers get
    * capacity 4 and odd layers 20.
    */
   private final EventLog layers[];
   /**
    * One palette per even/odd layer pair as mapped by slotGroup; each is built from the even
    * layer's row and column counts and the odd layer's chunk count, e.g. palette 2 = (4, 26, 1)
    * from layers 4 and 5.
    */
   final ChunkTable palettes[];
   /**
    * Per-palette writers created by the palette itself; loadText copies layer sheets into them and
    * clearChannel empties them.
    */
   private final FrameDataWriter[] rowBuffers;
   private final CachedBytesSetter[] colBuffers;
   private final FieldArray[] chunkBuffers;
   /**
    * Layout helpers are created in the constructor with this screen, and most public view methods
    * forward their work to them.
    */
   private HandLayout handLayout;
   private StateLayout stateLayout;
   private ControlPanel pathLayout;
   private SpriteGroup trackLayout;
   private RotationState rotationState;
   private MenuLayout menuLayout;
   private SceneController videoCommands;
   /**
    * draw fills a slot only while it is -1, so an assignment stays until the composite path or a
    * clear resets it.
    */
   private int[][] slotSprites;   // [slot]: 0 = assigned sheet entry (or -1), 1 = layer index
   private int[] slotOrder;   // scratch buffer for draw
   private int dirtyMask;   // bitmask of loaded layers
   /**
    * Shared scratch bounds: many methods read a point into it and then copy its left and top into
    * a channel's scroll, and getWidth and getHeight report its left and top.
    */
   private Bounds cursor;
   /**
    * 999 marks an unused entry; setItem stores values, and reset or clearChannel(-1) puts 999
    * back.
    */
   private int[] pendingSlots;   // queued slot values consumed when layer 3 draws
   private int mode;   // draw order of the two player channels in renderPlayers
   /**
    * Cursor position from the previous path update, used as the start point when channel 10 begins
    * a new ease.
    */
   private int lastX;
   private int lastY;
   /**
    * Per-unit scale of the channel 10 ease, chosen so that easeSteps[0] times it equals the full
    * distance moved.
    */
   private float velocityX;
   private float velocityY;
   private int easeIndex;   // index into easeSteps, counts down while channel 10 eases toward the cursor
   /**
    * Even rows carry only row and column counts and odd rows only a chunk count, so each pair of
    * layers fills the three buffer kinds of one palette without overlap.
    */
   private static final int[][] opTable;   // [layer]: column 0 = id recorded first, columns 1-3 = row, column and chunk entry counts (-1 if unused)
   /**
    * Every group lists whole even/odd pairs, with the even layer first.
    */
   private static final int[][] slotGroups;   // [group]: layers that make up the composite ids 14-25
   /**
    * Maps a layer-11 chunk position to the sheet entry loadText places there: position i holds
    * sheet entry slotIds[i], e.g. position 1 holds entry 7 and position 8 holds entry 1.
    */
   private static final int[] slotIds;
   private static final int[][] groupC;
   private static final int[][] groupD;
   private static final int[][] groupE;
   private static final int[][] groupF;
   private static final int[][] groupG;
   private static final int[][] groupH;
   private static final int[][] groupI;
   private static final int[][] groupJ;
   private static final int[][] groupK;
   private static final int[][] groupL;
   private static final int[][] groupM;
   private static final int[][] groupN;
   /**
    * Only odd layers appear here, and each group's layers are among those listed for the same
    * group in slotGroups.
    */
   private static final int[][][] groupTables;   // [group][slot]: {sheet entry, layer} or {-1, -1}
   /**
    * One width per channel, passed to the super constructor together with the channel count 25.
    */
   private static final int[] slotWidths;
   private static final int[] slotGroup;   // layer -> palette index
   /**
    * Ease factors, read from index 0 upward; the first, 15, is also the velocity divisor, so the
    * first step covers the whole distance and the last, 0, covers none.
    */
   private static final float[] easeSteps;

   /**
    * Builds the per-layer tables and per-palette buffers and registers the seven palettes as scene
    * layers 9 to 15 in palette order. It then creates the helpers and starts with no slot
    * assignments, no pending values and draw-order mode 2.
    */
   public GameScreen2(SceneBase scene, ActionDispatcher dispatcher) {
      super(25, slotWidths);
      this.queues = this.panels = this.spriteLists = this.items = this.channels;
      this.sprites = new SlotTable[14];
      this.sprites[0] = new SlotTable(dispatcher, 3);
      this.sprites[1] = new SlotTable(dispatcher, 5);
      this.sprites[2] = new SlotTable(dispatcher, 5);
      this.sprites[3] = new SlotTable(dispatcher, 25);
      this.sprites[4] = new SlotTable(dispatcher, 30);
      this.sprites[5] = new SlotTable(dispatcher, 1);
      this.sprites[6] = new SlotTable(dispatcher, 34);
      this.sprites[7] = new SlotTable(dispatcher, 1);
      this.sprites[8] = new SlotTable(dispatcher, 16);
      this.sprites[9] = new SlotTable(dispatcher, 2);
      this.sprites[10] = new SlotTable(dispatcher, 106);
      this.sprites[11] = new SlotTable(dispatcher, 14);
      this.sprites[12] = new SlotTable(dispatcher, 15);
      this.sprites[13] = new SlotTable(dispatcher, 4);
      this.layers = new EventLog[14];
      this.layers[0] = new EventLog(4);
      this.layers[1] = new EventLog(20);
      this.layers[2] = new EventLog(4);
      this.layers[3] = new EventLog(20);
      this.layers[4] = new EventLog(4);
      this.layers[5] = new EventLog(20);
      this.layers[6] = new EventLog(4);
      this.layers[7] = new EventLog(20);
      this.layers[8] = new EventLog(4);
      this.layers[9] = new EventLog(20);
      this.layers[10] = new EventLog(4);
      this.layers[11] = new EventLog(20);
      this.layers[12] = new EventLog(4);
      this.layers[13] = new EventLog(20);
      this.palettes = new ChunkTable[7];
      this.palettes[0] = new ChunkTable(1, 2, 5);
      this.palettes[1] = new ChunkTable(1, 4, 25);
      this.palettes[2] = new ChunkTable(4, 26, 1);
      this.palettes[3] = new ChunkTable(1, 33, 1);
      this.palettes[4] = new ChunkTable(1, 15, 2);
      this.palettes[5] = new ChunkTable(5, 101, 14);
      this.palettes[6] = new ChunkTable(4, 11, 4);
      this.rowBuffers = new FrameDataWriter[7];
      this.colBuffers = new CachedBytesSetter[7];
      this.chunkBuffers = new FieldArray[7];

      // Each palette creates its own three writers, so buffer i always belongs to palettes[i].
      for(int i = 0; i < 7; ++i) {
         this.rowBuffers[i] = this.palettes[i].createFrameDataWriter();
         this.colBuffers[i] = this.palettes[i].createBytesSetter();
         this.chunkBuffers[i] = this.palettes[i].createFieldArray();
      }

      scene.setLayer(9, this.palettes[0]);
      scene.setLayer(10, this.palettes[1]);
      scene.setLayer(11, this.palettes[2]);
      scene.setLayer(12, this.palettes[3]);
      scene.setLayer(13, this.palettes[4]);
      scene.setLayer(14, this.palettes[5]);
      scene.setLayer(15, this.palettes[6]);
      this.handLayout = new HandLayout(this);
      this.stateLayout = new StateLayout(this);
      this.menuLayout = new MenuLayout(this);
      this.videoCommands = new SceneController(this);
      this.pathLayout = new ControlPanel(this);
      this.trackLayout = new SpriteGroup(this);
      this.rotationState = new RotationState(this);
      // Eight shared slots, each starting unassigned as {-1, -1}; the composite draw path compares
      // them against the group tables.
      this.slotSprites = new int[8][2];

      for(int i = 0; i < this.slotSprites.length; ++i) {
         this.slotSprites[i][0] = -1;
         this.slotSprites[i][1] = -1;
      }

      this.slotOrder = new int[8];
      this.dirtyMask = 0;
      this.cursor = new Bounds();
      this.pendingSlots = new int[4];

      // 999 sorts after every real value and is never below 25, so the layer-3 draw ignores these
      // entries.
      for(int i = 0; i < this.pendingSlots.length; ++i) {
         this.pendingSlots[i] = 999;
      }

      // Any value other than 1 makes drawBack render channel 1 before channel 0.
      this.mode = 2;
   }

   /**
    * Returns the left coordinate of the shared cursor bounds, that is, of the last point read into
    * it.
    */
   public final int getWidth() {
      return this.cursor.left;
   }

   /**
    * Returns the top coordinate of the shared cursor bounds.
    */
   public final int getHeight() {
      return this.cursor.top;
   }

   public final SceneController getVideoCommands() {
      return this.videoCommands;
   }

   /**
    * For ids 0-13, skips a layer that is already loaded; otherwise it rebuilds the layer's
    * EventLog, assigns the group's slots that target this layer and runs the log on the layer's
    * SlotTable. For ids 14-25 it first reconciles the eight shared slots with the new group and
    * then draws each member layer with that group. Ids outside 0-25 do nothing.
    */
   public final void draw(ScriptRunner runner, int index, int group) {
      if(index >= 0 && 14 > index) {
         int layer = index;
         // A set bit means loadText has already copied this layer, so nothing is rebuilt or run.
         if((this.dirtyMask & 1 << layer) == 0) {
            EventLog list = this.layers[layer];
            list.reset();
            // Layer 1 always records the same count, 5 with full access and 2 without, whatever
            // the group asks for.
            if(layer == 1) {
               if(GameContext2.timeline.fullAccess) {
                  list.record(4227, 3100);
                  list.record(12545, 5);
               } else {
                  list.record(4096, 3100);
                  list.record(12545, 2);
               }

               list.record(8192, 0);

               // Slot bookkeeping only: an empty slot whose group entry targets this layer takes
               // that entry, and a slot that already holds something keeps it.
               for(int slot = 0; slot < groupTables[group].length; ++slot) {
                  if(this.slotSprites[slot][0] == -1 && groupTables[group][slot][0] != -1 && groupTables[group][slot][1] == layer) {
                     this.slotSprites[slot][0] = groupTables[group][slot][0];
                     this.slotSprites[slot][1] = groupTables[group][slot][1];
                  }
               }
            } else if(layer == 3) {
               int i;
               // Layer 3 is built from the queued pendingSlots rather than from the group table;
               // 25 is folded into 24 before sorting, so both take the same frame path below.
               for(i = 0; i < this.pendingSlots.length; ++i) {
                  if(this.pendingSlots[i] == 25) {
                     this.pendingSlots[i] = 24;
                  }
               }

               // Bubble sort into ascending order; the 999 markers end up last and stop the emit
               // loop.
               for(i = 0; i < this.pendingSlots.length; ++i) {
                  for(int j = 1; j < this.pendingSlots.length - i; ++j) {
                     if(this.pendingSlots[j] < this.pendingSlots[j - 1]) {
                        int swap = this.pendingSlots[j];
                        this.pendingSlots[j] = this.pendingSlots[j - 1];
                        this.pendingSlots[j - 1] = swap;
                     }
                  }
               }

               // written counts the entries already accounted for, so the gap before each queued
               // value is recorded once with code 20480 and the missing count, e.g. sorted {5,
               // 999, 999, 999} records 5, then one entry, leaving written at 6.
               int written = 0;

               for(i = 0; i < this.pendingSlots.length && this.pendingSlots[i] < 25; ++i) {
                  if(written < this.pendingSlots[i]) {
                     list.record(20480, this.pendingSlots[i] - written);
                     written = this.pendingSlots[i];
                  }

                  // Value 23 takes a fixed record sequence that does not depend on the access
                  // level.
                  if(this.pendingSlots[i] == 23) {
                     list.record(4096, 3111);
                     list.record(12545, 1);
                     list.record(8192, 0);
                     ++written;
                  } else {
                     list.record(GameContext2.timeline.fullAccess ? 4227 : 4096, 3110);
                     int value = this.pendingSlots[i];
                     int frame;
                     if(!GameContext2.timeline.fullAccess) {
                        // without full access the frame is the number of kind-0 cards before the value
                        int count = 0;
                        int card = 0;

                        // Counts the kind-0 cards at positions below value; a value of 22 or more
                        // runs off the table and gives frame 0, e.g. value 24, including a folded
                        // 25, yields 0 without full access.
                        while(true) {
                           if(card >= 22) {
                              frame = 0;
                              break;
                           }

                           if(card == value) {
                              frame = count;
                              break;
                           }

                           if(card < 22 && CardTables.cardKinds[card] == 0) {
                              ++count;
                           }

                           ++card;
                        }
                     } else {
                        // With full access the frame is the value itself, except that 24 (and so a
                        // folded 25) becomes 23.
                        frame = value == 24 ? 23 : value;
                     }

                     list.record(16384, frame);
                     list.record(12545, 1);
                     list.record(8192, 0);
                     ++written;
                  }
               }

               // Same slot bookkeeping as for layer 1.
               for(int slot = 0; slot < groupTables[group].length; ++slot) {
                  if(this.slotSprites[slot][0] == -1 && groupTables[group][slot][0] != -1 && groupTables[group][slot][1] == layer) {
                     this.slotSprites[slot][0] = groupTables[group][slot][0];
                     this.slotSprites[slot][1] = groupTables[group][slot][1];
                  }
               }
            } else {
               // Generic layers record their opTable id first, then whichever of the row and
               // column counts are in use.
               list.record(4096, opTable[layer][0]);
               if(opTable[layer][1] != -1) {
                  list.record(12288, opTable[layer][1]);
               }

               if(opTable[layer][2] != -1) {
                  list.record(12288, opTable[layer][2]);
               }

               // Odd layers with a chunk count: with a group, only the chunk entries the group's
               // slots ask for are recorded, in ascending entry order; with group -1 the whole
               // chunk count is recorded in one go.
               if(opTable[layer][3] != -1) {
                  if(group != -1) {
                     int count = 0;

                     // The 999 fill lets the insertion below push larger entries to the right and
                     // keeps unused positions above every real entry.
                     for(int i = 0; i < this.slotOrder.length; ++i) {
                        this.slotOrder[i] = 999;
                     }

                     for(int slot = 0; slot < groupTables[group].length; ++slot) {
                        if(this.slotSprites[slot][0] == -1 && groupTables[group][slot][0] != -1 && groupTables[group][slot][1] == layer) {
                           this.slotSprites[slot][0] = groupTables[group][slot][0];
                           this.slotSprites[slot][1] = groupTables[group][slot][1];
                           int entry = groupTables[group][slot][0];

                           // insert into the sorted order
                           for(int k = 0; k <= count; ++k) {
                              // Each swap carries the larger value onward, so the first count+1
                              // positions stay sorted, e.g. inserting 3 into {1, 10, 999} gives
                              // {1, 3, 10}.
                              if(this.slotOrder[k] > entry) {
                                 int swap = this.slotOrder[k];
                                 this.slotOrder[k] = entry;
                                 entry = swap;
                              }
                           }

                           ++count;
                        }
                     }

                     // Walks the sorted entries, recording code 24576 with the gap to each entry
                     // and then the entry itself. Example for group 4 (entries 1, 2, 3, 10-13): a
                     // gap of 1 and three single records bring written to 4; then entry 10 records
                     // a gap of 4 plus 20480 with 2, followed by one run of 4, and k jumps past
                     // 11-13.
                     int written = 0;

                     for(int k = 0; k < count; ++k) {
                        if(written < this.slotOrder[k]) {
                           int gap = this.slotOrder[k] - written;
                           // For layer 11, entries from 10 up hold back 2 of the gap and record
                           // them separately with code 20480.
                           if(layer == 11 && this.slotOrder[k] >= 10) {
                              gap -= 2;
                              list.record(24576, gap);
                              list.record(20480, 2);
                           } else {
                              list.record(24576, gap);
                           }

                           written = this.slotOrder[k];
                        }

                        // Layer 11 entries 10 and 7 start runs of 4 and 3 recorded at once; k then
                        // skips the next 3 or 2 sorted entries, which in the groups containing 7
                        // or 10 are 8-9 or 11-13.
                        if(layer == 11 && this.slotOrder[k] == 10) {
                           list.record(28928, 4);
                           written += 4;
                           k += 3;
                        } else if(layer == 11 && this.slotOrder[k] == 7) {
                           list.record(28928, 3);
                           written += 3;
                           k += 2;
                        } else {
                           list.record(12545, 1);
                        }

                        ++written;
                     }
                  } else {
                     // With no group, the full chunk count is recorded and no slots are assigned.
                     list.record(12545, opTable[layer][3]);
                  }
               }

               list.record(8192, 0);
            }

            // Runs the finished log against the layer's own SlotTable; the layer counts as loaded
            // only once loadText sets its bit.
            runner.run(list, this.sprites[layer]);
         }

      } else if(14 <= index && 26 > index) {
         // Composite ids 14-25 become group indexes 0-11 for slotGroups and groupTables.
         index -= 14;

         // Only slots claimed both by the current state and by the new group are examined; slots
         // the new group leaves at -1 keep whatever they hold.
         for(int slot = 0; slot < 8; ++slot) {
            if(this.slotSprites[slot][0] != -1 && groupTables[index][slot][0] != -1) {
               // Same entry and layer: the slot is kept unless its sheet value is gone, in which
               // case it is reset so the coming draw can assign it again.
               if(this.slotSprites[slot][0] == groupTables[index][slot][0] && this.slotSprites[slot][1] == groupTables[index][slot][1]) {
                  SlotTable sheet = this.sprites[this.slotSprites[slot][1]];
                  int entry = this.slotSprites[slot][0];
                  if(sheet.values[entry] == null) {
                     this.slotSprites[slot][0] = -1;
                     this.slotSprites[slot][1] = -1;
                  }
               } else {
                  // A different claim empties the old sheet entry and frees the slot; for layer 11
                  // the whole run 7-9 or 10-13 is emptied together, matching how draw records
                  // those entries as one run.
                  this.sprites[this.slotSprites[slot][1]].setSlot(this.slotSprites[slot][0], null, (short)0);
                  if(this.slotSprites[slot][1] == 11) {
                     if(this.slotSprites[slot][0] >= 7 && this.slotSprites[slot][0] <= 9) {
                        for(int other = 0; other < 8; ++other) {
                           if(this.slotSprites[other][1] == 11 && this.slotSprites[other][0] >= 7 && this.slotSprites[other][0] <= 9) {
                              this.sprites[this.slotSprites[other][1]].setSlot(this.slotSprites[other][0], null, (short)0);
                              this.slotSprites[other][0] = -1;
                              this.slotSprites[other][1] = -1;
                           }
                        }
                     } else if(this.slotSprites[slot][0] >= 10 && this.slotSprites[slot][0] <= 13) {
                        for(int other = 0; other < 8; ++other) {
                           if(this.slotSprites[other][1] == 11 && this.slotSprites[other][0] >= 10 && this.slotSprites[other][0] <= 13) {
                              this.sprites[this.slotSprites[other][1]].setSlot(this.slotSprites[other][0], null, (short)0);
                              this.slotSprites[other][0] = -1;
                              this.slotSprites[other][1] = -1;
                           }
                        }
                     } else {
                        this.slotSprites[slot][0] = -1;
                        this.slotSprites[slot][1] = -1;
                     }
                  } else {
                     this.slotSprites[slot][0] = -1;
                     this.slotSprites[slot][1] = -1;
                  }
               }
            }
         }

         // Each member layer is drawn with this group, even layer of each pair first as slotGroups
         // lists them; both branches make the same call.
         for(int i = 0; i < slotGroups[index].length; ++i) {
            if(slotGroups[index][i] != 3 && slotGroups[index][i] != 1) {
               this.draw(runner, slotGroups[index][i], index);
            } else {
               this.draw(runner, slotGroups[index][i], index);
            }
         }

      }
   }

   /**
    * Copies a drawn layer's SlotTable into its palette's buffers and marks the layer loaded, while
    * ids 14-25 load every member layer of their group. A layer whose bit is already set is left
    * alone.
    */
   public final void loadText(int index, int group) {
      // dirtyMask only ever gets bits 0-13, so for composite ids this test always passes and each
      // member layer then checks its own bit.
      if((this.dirtyMask & 1 << index) == 0) {
         if(0 <= index && 14 > index) {
            int bufferIndex = slotGroup[index];
            int layer = index;
            SlotTable sheet = this.sprites[layer];
            int offset = 0;
            int length = 0;
            // Sheet entries are laid out rows first, then columns, then chunk, e.g. layer 4 copies
            // entries 0-3 to the row buffer and 4-29 to the column buffer.
            if(opTable[layer][1] != -1) {
               length = opTable[layer][1];
               this.rowBuffers[bufferIndex].copyFrom(0, sheet, 0, length);
            }

            if(opTable[layer][2] != -1) {
               offset = length + 0;
               length = opTable[layer][2];
               this.colBuffers[bufferIndex].copyFrom(0, sheet, offset, length);
            }

            if(opTable[layer][3] != -1) {
               int chunkOffset = offset + length;
               int chunkLength = opTable[layer][3];
               // Layer 11's chunk is reordered as slotIds describes: entry 0 stays first, entries
               // 1-6 go to positions 8-13 and entries 7-13 to positions 1-7.
               if(layer == 11) {
                  this.chunkBuffers[bufferIndex].copyFrom(0, sheet, 0, 1);
                  this.chunkBuffers[bufferIndex].copyFrom(8, sheet, 1, 6);
                  this.chunkBuffers[bufferIndex].copyFrom(1, sheet, 7, 7);
               } else {
                  this.chunkBuffers[bufferIndex].copyFrom(0, sheet, chunkOffset, chunkLength);
               }

               // Finds the first filled chunk position; when none is filled, the fallback below is
               // skipped and empty positions stay empty.
               int first = -1;

               for(int i = 0; i < chunkLength; ++i) {
                  if(this.chunkBuffers[bufferIndex].isSet(i)) {
                     first = i;
                     break;
                  }
               }

               // empty chunk entries fall back to the first filled one
               if(first != -1) {
                  for(int i = 0; i < chunkLength; ++i) {
                     if(!this.chunkBuffers[bufferIndex].isSet(i)) {
                        // The fallback value is the palette's own slot at the first filled
                        // position.
                        this.chunkBuffers[bufferIndex].setEntry(i, this.palettes[bufferIndex].slots[first]);
                     }
                  }
               }
            }

            // The bit is set even when nothing was copied, so draw skips this layer until a clear
            // drops the bit.
            this.dirtyMask |= 1 << layer;
         } else if(14 <= index && 26 > index) {
            for(int i = 0; i < slotGroups[index - 14].length; ++i) {
               this.loadText(slotGroups[index - 14][i], 0);
            }

         }
      }
   }

   /**
    * Index -1 empties every buffer, sheet, loaded bit, pending value and slot assignment. Ids 14
    * and up clear each member layer of their group and drop its loaded bit, and any other id
    * empties that layer's sheet and the buffer kinds it uses.
    */
   public final void clearChannel(int index) {
      if(index == -1) {
         int i;
         for(i = 0; i < 7; ++i) {
            this.colBuffers[i].clearAll();
            this.rowBuffers[i].clearAll();
            this.chunkBuffers[i].clearAll();
         }

         for(i = 0; i < 14; ++i) {
            this.sprites[i].clearAll();
         }

         this.dirtyMask = 0;

         for(i = 0; i < this.pendingSlots.length; ++i) {
            this.pendingSlots[i] = 999;
         }

         for(i = 0; i < this.slotSprites.length; ++i) {
            this.slotSprites[i][0] = -1;
            this.slotSprites[i][1] = -1;
         }

         // Requests a garbage collection after all loaded data is dropped.
         System.gc();
      } else if(index >= 14) {
         int group = index - 14;

         for(int i = 0; i < slotGroups[group].length; ++i) {
            this.clearChannel(slotGroups[group][i]);
            // Only this path and index -1 clear loaded bits; clearing a single layer leaves its
            // bit set.
            this.dirtyMask &= ~(1 << slotGroups[group][i]);
         }
      } else {
         // Columns 1-3 of opTable map to the row, column and chunk buffers; because pair partners
         // use disjoint kinds, clearing one layer leaves the other's buffers alone.
         for(int column = 1; column < opTable[index].length; ++column) {
            if(opTable[index][column] != -1) {
               switch(column) {
               case 1:
                  this.rowBuffers[slotGroup[index]].clearAll();
                  break;
               case 2:
                  this.colBuffers[slotGroup[index]].clearAll();
                  break;
               case 3:
                  this.chunkBuffers[slotGroup[index]].clearAll();
               }
            }
         }

         this.sprites[index].clearAll();
      }

   }

   public final void setLocked(boolean closing) {
      this.menuLayout.setClosing(closing);
   }

   /**
    * Resets every channel so that a new layout starts from empty channels; the methods that
    * rebuild a whole view call it first.
    */
   private void clearChannels() {
      for(int i = 0; i < this.channels.length; ++i) {
         this.channels[i].reset();
      }

   }

   public final boolean isDone() {
      return this.menuLayout.isDoneOpening();
   }

   public final boolean wasPressed() {
      return this.menuLayout.isNotClosing();
   }

   /**
    * Queues a value for layer 3 in slots 0-3: values below 25 are recorded on its next draw, 25
    * counts as 24, and anything larger is ignored.
    */
   public final void setItem(int slot, int value) {
      this.pendingSlots[slot] = value;
   }

   /**
    * Restores the 999 markers, so the next layer-3 draw records no queued values.
    */
   public final void reset() {
      for(int i = 0; i < this.pendingSlots.length; ++i) {
         this.pendingSlots[i] = 999;
      }

   }

   /**
    * Clears the channels and lays out phase 4 with the given value.
    */
   public final void open(int value) {
      this.clearChannels();
      this.menuLayout.layoutForPhase(this, 4, value);
   }

   public final void setSoundVolume(int value) {
      this.menuLayout.highlightItem(value);
   }

   /**
    * stop runs before each in-place update, here and in the methods below that change a view
    * without rebuilding it.
    */
   public final void tick(int value) {
      this.stop();
      this.menuLayout.stepSlide(value);
   }

   /**
    * After phase 5 is laid out, reads point 0 of palette 5's second buffer 96 into the cursor,
    * which getWidth and getHeight then report.
    */
   public final void playSoundA() {
      this.clearChannels();
      this.menuLayout.layoutForPhase(this, 5, 0);
      SpriteNode._readFrame(this.cursor, this.palettes[5].secondBuffers[96], 0);
   }

   public final void setSoundPan(int value) {
      this.menuLayout.setSelectionRow(value);
   }

   public final void queueSoundB(int value) {
      this.stop();
      this.menuLayout.updateRowsA(value);
   }

   /**
    * Same pattern as playSoundA, with phase 6.
    */
   public final void show() {
      this.clearChannels();
      this.menuLayout.layoutForPhase(this, 6, 0);
      SpriteNode._readFrame(this.cursor, this.palettes[5].secondBuffers[96], 0);
   }

   public final void setSoundTempo(int value) {
      this.menuLayout.setSelectionCol(value);
   }

   public final void setCursor(int value) {
      this.stop();
      this.menuLayout.updateRowsB(value);
   }

   /**
    * Same pattern as playSoundA, with phase 7.
    */
   public final void reset2() {
      this.clearChannels();
      this.menuLayout.layoutForPhase(this, 7, 0);
      SpriteNode._readFrame(this.cursor, this.palettes[5].secondBuffers[96], 0);
   }

   public final void setSoundMode(int value) {
      this.menuLayout.setHighlightSix(value);
   }

   public final void setOption2(int first, int second) {
      this.stop();
      this.menuLayout.updateMenu(this, first, second);
   }

   /**
    * Lays out phase 23, then places channel 9 at the item whose frame index is 10. The last two
    * entries of the phase's table are not searched, and when several items match, the last one
    * wins.
    */
   public final void startSoundE(int value) {
      this.clearChannels();
      this.menuLayout.layoutForPhase(this, 23, value);
      this.videoCommands.applyCommand(this, 23, 0);
      boolean found = false;

      for(int i = 0; i < FrameIndexTable.frameIndices[GameContext2.board.phase].length - 2; ++i) {
         if(FrameIndexTable.frameIndices[GameContext2.board.phase][i] == 10) {
            this.menuLayout.drawItem(this.cursor, i);
            this.channels[9].setScroll(this.cursor.left, this.cursor.top);
            found = true;
         }
      }

      // With no matching item, channel 9 is hidden.
      if(!found) {
         this.channels[9].pending = false;
      }

      // The cursor is overwritten afterwards, so getWidth reports this point rather than the
      // item's.
      SpriteNode._readFrame(this.cursor, this.palettes[5].secondBuffers[96], 0);
   }

   public final void setSoundLoop(int value) {
      this.menuLayout.updateLabels(value);
   }

   /**
    * Places channel 9 as startSoundE does, but channel 9 keeps its visibility when no item
    * matches.
    */
   public final void queueSoundF(int first, int second) {
      this.stop();
      this.menuLayout.updateBoard(this, first, second);
      this.videoCommands.resetPanelZero();

      for(int i = 0; i < FrameIndexTable.frameIndices[GameContext2.board.phase].length - 2; ++i) {
         if(FrameIndexTable.frameIndices[GameContext2.board.phase][i] == 10) {
            this.menuLayout.drawItem(this.cursor, i);
            this.channels[9].setScroll(this.cursor.left, this.cursor.top);
         }
      }

   }

   public final void setSoundEffect(int row, int value) {
      this.menuLayout.setRowValue(row, value);
   }

   /**
    * Sets entry 0 of palette 5's chunk buffer to palette 6's first slot, clearing it first, then
    * applies command 8 and lays out phase 8.
    */
   public final void activate() {
      this.clearChannels();
      this.chunkBuffers[5].setEntry(0, null);
      this.chunkBuffers[5].setEntry(0, this.palettes[6].slots[0]);
      this.videoCommands.applyCommand(this, 8, 0);
      this.menuLayout.layoutForPhase(this, 8, 0);
   }

   public final void updateCursor(int value, int unused) {
      this.stop();
      this.menuLayout.updateScroll(this, value);
   }

   public final void setSelection(int first, int second) {
      this.videoCommands.setPanelRange(first, second);
      this.menuLayout.applyMode(this, first, second);
   }

   /**
    * Same pattern as playSoundA, with phase 9.
    */
   public final void open() {
      this.clearChannels();
      this.menuLayout.layoutForPhase(this, 9, 0);
      SpriteNode._readFrame(this.cursor, this.palettes[5].secondBuffers[96], 0);
   }

   public final void select(int row, int value) {
      this.menuLayout.setToggleRow(this, row, value);
   }

   public final void moveCursor(int first, int second) {
      this.stop();
      this.menuLayout.setCounters(first, second);
   }

   public final void setSelected(int value) {
      this.menuLayout.showDigitsReset(value);
   }

   public final void setMode(int value) {
      this.menuLayout.resetLine(value);
   }

   /**
    * Fills bounds from the row's layout, then shifts its top by the vertical scroll of channel row
    * + 5, so row 0 uses channel 5.
    */
   public final void setTopPosition(int row, Bounds bounds) {
      this.menuLayout.drawRowA(row, bounds);
      bounds.top += this.channels[row + 5].scrollY;
   }

   public final void setBottomPosition(int row, Bounds bounds) {
      this.menuLayout.drawRowB(row, bounds);
      bounds.top += this.channels[row + 5].scrollY;
   }

   public final ChunkTable getSpriteBank() {
      return this.palettes[5];
   }

   /**
    * Builds a view for one or two players: count 1 shows panel 0 in channel 1 and hides channels 2
    * and 9, and count 2 also puts panel 1 in channel 2. Any other count adds no panels and takes
    * the two-player positions. The first argument is not read.
    */
   public final void setPanel(int unused, int count, int first, int second) {
      this.clearChannels();
      Bounds bounds = new Bounds();

      for(int i = 0; i < 2; ++i) {
         this.handLayout.panels[i].reset();
      }

      switch(count) {
      case 1:
         this.handLayout.panels[0].setFrame(0);
         this.handLayout.panels[0].setActive(false);
         this.channels[1].add(this.handLayout.panels[0]);
         break;
      case 2:
         this.handLayout.panels[0].setFrame(0);
         this.handLayout.panels[0].setActive(false);
         this.channels[1].add(this.handLayout.panels[0]);
         this.handLayout.panels[1].setFrame(1);
         this.handLayout.panels[1].setActive(false);
         this.channels[2].add(this.handLayout.panels[1]);
      }

      this.videoCommands.applyCommand(this, 12, count);
      this.pathLayout.applyMode(this, count, first, second);
      // Channel 7's position comes from point 3 of palette 2's second buffer 5 for every count.
      SpriteNode.readPoint(bounds, this.palettes[2].secondBuffers[5], 3);
      this.channels[7].setScroll(bounds.left, bounds.top);
      if(count == 1) {
         SpriteNode.readPoint(bounds, this.palettes[2].secondBuffers[0], 0);
         this.channels[1].setScroll(bounds.left, bounds.top);
         SpriteNode.readPoint(bounds, this.palettes[2].secondBuffers[0], 2);
         this.channels[8].setScroll(bounds.left, bounds.top);
         this.channels[2].pending = false;
         this.channels[9].pending = false;
      } else {
         SpriteNode.readPoint(bounds, this.palettes[2].secondBuffers[1], 0);
         this.channels[1].setScroll(bounds.left, bounds.top);
         SpriteNode.readPoint(bounds, this.palettes[2].secondBuffers[1], 1);
         this.channels[8].setScroll(bounds.left, bounds.top);
         SpriteNode.readPoint(bounds, this.palettes[2].secondBuffers[1], 5);
         this.channels[2].setScroll(bounds.left, bounds.top);
         SpriteNode.readPoint(bounds, this.palettes[2].secondBuffers[1], 6);
         this.channels[9].setScroll(bounds.left, bounds.top);
      }

      // Players are filled from 1 down to 0, each pushing the same track value into all four
      // helpers.
      for(int player = 1; player >= 0; --player) {
         int soundIndex = GameContext2.puzzleController.getTrackAt(player);
         this.pathLayout.setRankIndex(soundIndex, player);
         this.pathLayout.setSlotValue(soundIndex, player);
         this.videoCommands.setPanelPair(soundIndex, player);
         this.handLayout.setPanelValue(soundIndex, player);
      }

      // Resets the channel 10 ease and records the starting cursor, so the first updatePathSlot
      // eases only if the cursor moved.
      this.easeIndex = 0;
      this.pathLayout.drawCurrentFont(this.cursor);
      this.lastX = this.cursor.left;
      this.lastY = this.cursor.top;
   }

   public final void setCursor(int value, int slot) {
      this.pathLayout.setSlotValue(value, slot);
   }

   public final void setVisible(boolean pending) {
      this.channels[7].pending = pending;
   }

   /**
    * Applies a new value for one player and shows or hides that player's channels slot+1, slot+4
    * and slot+8. It then eases channel 10 from its old position toward the new cursor, one step
    * per call, over six calls.
    */
   public final void updatePathSlot(int value, int slot) {
      this.stop();
      this.pathLayout.setRankIndex(value, slot);
      this.videoCommands.setPanelPair(value, slot);
      this.handLayout.setPanelValue(value, slot);
      boolean shown = true;
      // Without full access only value 0 can be shown, and the value must also be enabled on the
      // timeline.
      if(!GameContext2.timeline.fullAccess && value != 0) {
         shown = false;
      }

      if(GameContext2.timeline.isEnabled(value) && shown) {
         this.channels[slot + 4].pending = true;
         this.channels[slot + 8].pending = true;
         this.channels[slot + 1].pending = true;
      } else {
         this.channels[slot + 4].pending = false;
         this.channels[slot + 8].pending = false;
         this.channels[slot + 1].pending = false;
      }

      this.pathLayout.drawCurrentFont(this.cursor);
      // channel 10 eases from its previous position toward the new cursor
      if(this.lastX != this.cursor.left || this.lastY != this.cursor.top) {
         float startX = this.lastX;
         float startY = this.lastY;
         // A move during an ease builds its start from the channel's current offset, the last
         // cursor and the remaining step factor, instead of from the last cursor alone.
         if(this.easeIndex > 0) {
            startX = (float)this.channels[10].scrollX + this.lastX + easeSteps[this.easeIndex] * this.velocityX;
            startY = (float)this.channels[10].scrollY + this.lastY + easeSteps[this.easeIndex] * this.velocityY;
         }

         // Velocity is the full distance divided by easeSteps[0] = 15, e.g. a move from x 100 to x
         // 40 gives 4 per unit.
         this.velocityX = (startX - this.cursor.left) / easeSteps[0];
         this.velocityY = (startY - this.cursor.top) / easeSteps[0];
         this.easeIndex = easeSteps.length - 1;
      }

      // step runs from 0 to 5 as easeIndex counts down, so for that move channel 10's offset goes
      // 60, 32, 16, 8, 4 and then 0 on later calls.
      int step = easeSteps.length - (this.easeIndex + 1);
      this.channels[10].scrollX = (int)(easeSteps[step] * this.velocityX);
      this.channels[10].scrollY = (int)(easeSteps[step] * this.velocityY);
      this.lastX = this.cursor.left;
      this.lastY = this.cursor.top;
      if(this.easeIndex > 0) {
         --this.easeIndex;
      }

   }

   public final void setEnabled(boolean active) {
      this.pathLayout.toggleNext(active);
      this.pathLayout.setBankToggle(active);
   }

   public final boolean isBusy() {
      return this.pathLayout.isReady();
   }

   public final void markChoice(int entry) {
      this.pathLayout.drawLamp(this, entry);
   }

   public final void setFlag(int entry, boolean enabled) {
      this.pathLayout.setSelectorToggle(entry, enabled);
   }

   public final void close() {
      this.clearChannels();
      this.stateLayout.applyLayout(this, 0, 0);
      this.videoCommands.applyCommand(this, 14, 0);
   }

   /**
    * Passes the raw frame to the video commands, then seeks the player's state panel to a remapped
    * frame: 22 becomes 2, and 25 or 15 become 22. The first mapping runs before the second, so an
    * input of 22 ends at 2. Players other than 0 and 1 reach only the video commands.
    */
   public final void handleInput(int player, int frame) {
      this.videoCommands.applyPanel(this, player, frame);
      int value = frame;
      if(value == 22) {
         value = 2;
      }

      if(value == 25 || value == 15) {
         value = 22;
      }

      if(player == 0) {
         this.stateLayout.panels[0].seek(value);
         this.channels[0].reset();
         this.channels[0].add(this.stateLayout.panels[0]);
      } else if(player == 1) {
         this.stateLayout.panels[1].seek(value);
         this.channels[1].reset();
         this.channels[1].add(this.stateLayout.panels[1]);
      }
   }

   /**
    * Stores the draw order used by drawBack: 1 draws channel 0 first, and any other value draws
    * channel 1 first.
    */
   public final void handle(int mode) {
      this.mode = mode;
   }

   public final void show(int state) {
      this.videoCommands.setPanelState(state);
   }

   public final void setVisible(int player, boolean visible) {
      if(player == 0) {
         this.stateLayout.panels[0].setVisible(visible);
      } else if(player == 1) {
         this.stateLayout.panels[1].setVisible(visible);
      }
   }

   public final void setFocusable(int panel, boolean enabled) {
      this.videoCommands.setPanelEnabled(panel, enabled);
   }

   /**
    * Builds track layout 0, seeks cell 9 and the first state panel, puts that panel alone in
    * channel 2 and hides channel 10.
    */
   public final void setCounts(int trackFrame, int stateFrame) {
      this.clearChannels();
      this.trackLayout.layoutFor(this, 0);
      this.trackLayout.cells[9].seek(trackFrame);
      this.videoCommands.applyCommand(this, 15, 0);
      this.videoCommands.setCounter(stateFrame);
      this.stateLayout.applyLayout(this, 1, 0);
      this.stateLayout.panels[0].seek(stateFrame);
      this.channels[2].reset();
      this.channels[2].add(this.stateLayout.panels[0]);
      this.channels[10].pending = false;
   }

   /**
    * Mode 0 places video panels 0-5 at evenly spaced positions of cell 1's buffer row + 7,
    * starting at position mod spacing, e.g. position 17 and spacing 5 give 2, 7, 12, 17, 22, 27; a
    * spacing of 0 throws ArithmeticException. Mode 1 places channels 3 and 2 from cells 7 and 6,
    * channel 10 at the track cursor, and panels 1-5 from cells 1-5.
    */
   public final void setLayout(int layoutMode, int position, int row, int spacing) {
      this.stop();
      switch(layoutMode) {
      case 0:
         int start = position - position / spacing * spacing;

         for(int i = 0; i < 6; ++i) {
            ChunkTable data = this.trackLayout.cells[1].getData();
            SpriteNode.readFrameAt(this.cursor, data.secondBuffers[row + 7], start + i * spacing);
            this.videoCommands.placePanel(this, i, this.cursor.left, this.cursor.top, this.cursor.width, this.cursor.height);
         }

         return;
      case 1:
         SpriteNode.readFrameAt(this.cursor, this.trackLayout.cells[7].getData().secondBuffers[this.trackLayout.cells[7].getFrame()], this.trackLayout.cells[7].getSubPosition());
         this.channels[3].setScroll(this.cursor.left, this.cursor.top);
         SpriteNode.readFrameAt(this.cursor, this.trackLayout.cells[6].getData().secondBuffers[this.trackLayout.cells[6].getFrame()], this.trackLayout.cells[6].getSubPosition());
         this.channels[2].setScroll(this.cursor.left, this.cursor.top);
         this.trackLayout.draw(this.cursor);
         this.channels[10].setScroll(this.cursor.left, this.cursor.top);

         for(int i = 1; i < 6; ++i) {
            SpriteNode.readFrameAt(this.cursor, this.trackLayout.cells[i].getData().secondBuffers[this.trackLayout.cells[i].getFrame()], this.trackLayout.cells[i].getSubPosition());
            this.videoCommands.placePanel(this, i, this.cursor.left, this.cursor.top, this.cursor.width, this.cursor.height);
         }
      }

   }

   /**
    * Panel 0 also drives the track's cell 10 to the same frame.
    */
   public final void setSlot(int panel, int frame) {
      this.videoCommands.setPanelFrame(panel, frame);
      if(panel == 0) {
         this.select(frame);
      }

   }

   public final void select(int frame) {
      this.trackLayout.cells[10].seek(frame);
   }

   public final void setIndicator(int value) {
      this.videoCommands.setIndicator(value);
   }

   /**
    * Stores the mode on the track layout and sets the start frames of the cells that mode
    * animates; mode 4 also shows channel 10. Mode 1 leaves cell 3 and the panels unchanged, and
    * any other mode changes only the stored mode.
    */
   public final void setStep(int trackMode) {
      this.trackLayout.mode = trackMode;
      switch(trackMode) {
      case 0:
         this.trackLayout.cells[0].setFrame(0);
         this.trackLayout.cells[1].setFrame(2);
         this.trackLayout.cells[2].setFrame(4);
         this.trackLayout.cells[3].setFrame(6);
         this.trackLayout.cells[4].setFrame(5);
         this.trackLayout.cells[5].setFrame(3);
         this.trackLayout.cells[6].setFrame(21);
         this.trackLayout.cells[7].setFrame(23);
         this.trackLayout.cells[11].setFrame(25);
         this.trackLayout.panels[0].setFrame(17);
         this.trackLayout.panels[1].setFrame(19);
         break;
      case 1:
         this.trackLayout.cells[0].setFrame(1);
         this.trackLayout.cells[1].setFrame(10);
         this.trackLayout.cells[2].setFrame(12);
         this.trackLayout.cells[4].setFrame(13);
         this.trackLayout.cells[5].setFrame(11);
         this.trackLayout.cells[6].setFrame(22);
         this.trackLayout.cells[7].setFrame(24);
         this.trackLayout.cells[11].setFrame(26);
         break;
      case 2:
         this.trackLayout.panels[0].setFrame(18);
         break;
      case 3:
         this.trackLayout.cells[3].setFrame(14);
         break;
      case 4:
         this.trackLayout.cells[12].setFrame(27);
      }

      if(trackMode == 4) {
         this.channels[10].pending = true;
      }

   }

   /**
    * True once every cell or panel that setStep started for the current mode reports finished; an
    * unknown mode is never confirmed.
    */
   public final boolean isConfirmed() {
      SpriteGroup track = this.trackLayout;
      switch(track.mode) {
      case 0:
         return track.cells[0].isFinished() && track.cells[2].isFinished() && track.cells[1].isFinished() && track.cells[3].isFinished() && track.cells[5].isFinished() && track.cells[4].isFinished()
                 && track.cells[6].isFinished() && track.cells[7].isFinished() && track.cells[11].isFinished() && track.panels[0].isFinished() && track.panels[1].isFinished();
      case 1:
         return track.cells[0].isFinished() && track.cells[2].isFinished() && track.cells[1].isFinished() && track.cells[5].isFinished() && track.cells[4].isFinished() && track.cells[6].isFinished()
                 && track.cells[7].isFinished() && track.cells[11].isFinished();
      case 2:
         return track.panels[0].isFinished();
      case 3:
         return track.cells[3].isFinished();
      case 4:
         return track.cells[12].isFinished();
      default:
         return false;
      }
   }

   /**
    * Advances cell 3 through a fixed chain of frames, 6 to 15 and 15 to 16; any other frame is
    * left as it is.
    */
   public final void clear() {
      if(this.trackLayout.cells[3].getFrame() == 6) {
         this.trackLayout.cells[3].setFrame(15);
      } else if(this.trackLayout.cells[3].getFrame() == 15) {
         this.trackLayout.cells[3].setFrame(16);
      }
   }

   public final boolean isReady() {
      return this.trackLayout.cells[3].isFinished();
   }

   public final ChunkTable getHandle() {
      return this.palettes[6];
   }

   public final void getCursorBounds(Bounds bounds) {
      this.trackLayout.draw(bounds);
   }

   /**
    * Builds a scrolling list of up to four visible rows, plus a fifth row kept hidden for scroll
    * animations. It counts the values that are not -1, clamps the selection into the visible
    * window and positions channels 6 and 7 from the rotation bounds.
    */
   public final void showRotation(int kind, int selected, int[] values) {
      this.clearChannels();
      RotationState state = this.rotationState;

      for(int i = 0; i < 14; ++i) {
         state.items[i].reset();
      }

      for(int i = 0; i < 15; ++i) {
         state.frames[i].reset();
      }

      // Items 0-3 sit directly in channel 0, each parked on its last frame; items 0 and 1 start
      // hidden.
      state.items[0].setFrame(0);
      state.items[0].seek(state.items[0].getFrameCount() - 1);
      state.items[0].setVisible(false);
      this.channels[0].add(state.items[0]);
      state.items[1].setFrame(1);
      state.items[1].seek(state.items[1].getFrameCount() - 1);
      state.items[1].setVisible(false);
      this.channels[0].add(state.items[1]);
      state.items[2].setFrame(2);
      state.items[2].seek(state.items[2].getFrameCount() - 1);
      this.channels[0].add(state.items[2]);
      state.items[3].setFrame(3);
      state.items[3].seek(state.items[3].getFrameCount() - 1);
      this.channels[0].add(state.items[3]);

      // Row i nests item i+4 in frame i and item i+9 in relative frame i+5, puts both inside
      // container frame i+10 and adds that container to channel i+1.
      for(int i = 0; i < 5; ++i) {
         state.items[i + 4].setFrame(6);
         state.items[i + 9].setFrame(8);
         state.items[i + 9].setActive(false);
         state.frames[i + 0].setFrame(12);
         state.frames[i + 0].addItem(state.items[i + 4]);
         state.frames[i + 5].setFrame(12);
         state.frames[i + 5].relativeMode = true;
         state.frames[i + 5].addItem(state.items[i + 9]);
         state.frames[i + 10].setFrame(4);
         state.frames[i + 10].setActive(false);
         state.frames[i + 10].addItem(state.frames[i + 0]);
         state.frames[i + 10].addItem(state.frames[i + 5]);
         this.channels[i + 1].add(state.frames[i + 10]);
      }

      state.values = values;
      state.count = 0;

      // count is the number of values that are not -1; kind 3 fixes the total at 3 whatever the
      // count is.
      for(int i = 0; i < state.values.length; ++i) {
         if(state.values[i] != -1) {
            ++state.count;
         }
      }

      int visible = state.count > 4 ? 4 : state.count;
      int total = kind == 3 ? 3 : state.count;
      state.visibleCount = visible;
      state.selected = selected;
      state.offset = 0;
      state.total = total;
      if(state.selected > state.total) {
         state.selected = state.total;
      }

      // A selection past the window moves to the last visible row and the rest goes into offset,
      // e.g. 7 values with selected 5 give 4 visible rows, selected 3 and offset 2, so offset +
      // selected still names entry 5.
      if(state.visibleCount <= state.selected) {
         state.selected = state.visibleCount - 1;
         state.offset = selected - (state.visibleCount - 1);
      }

      // Container frame 1 is used for lists of 3 or fewer, frame 0 otherwise.
      int frame = total <= 3 ? 1 : 0;

      for(int i = 0; i < 5; ++i) {
         state.frames[i + 10].seek(frame);
         // A row is shown while it is below both the visible count and the total; row 4 is never
         // shown here because the visible count is at most 4.
         if(state.visibleCount > i && total > i) {
            state.frames[i + 10].setVisible(true);
         } else {
            state.frames[i + 10].setVisible(false);
         }
      }

      // Items 2 and 3 appear only when the list has more entries than fit, and rotateTo checks
      // items[2] before scrolling.
      if(total > 4) {
         state.items[2].setVisible(true);
         state.items[3].setVisible(true);
      } else {
         state.items[2].setVisible(false);
         state.items[3].setVisible(false);
      }

      // The selected row uses frames 5, 9 and 7; the others use 6, 12 and 8.
      for(int i = 0; i < 5; ++i) {
         if(state.selected == i) {
            state.items[i + 4].setFrame(5);
            state.frames[i + 0].setFrame(9);
            state.items[i + 9].setFrame(7);
         } else {
            state.items[i + 4].setFrame(6);
            state.frames[i + 0].setFrame(12);
            state.items[i + 9].setFrame(8);
         }
      }

      state.layout(this);
      state.refresh();
      this.videoCommands.applyCommand(this, 22, 0);
      // Channels 6 and 7 follow rotation bounds 1 and 2 and are hidden when those bounds have no
      // width.
      this.rotationState.getBounds(this.cursor, 1);
      if(this.cursor.width > 0) {
         this.channels[6].setScroll(this.cursor.left, this.cursor.top);
         this.channels[6].pending = true;
      } else {
         this.channels[6].pending = false;
      }

      this.rotationState.getBounds(this.cursor, 2);
      if(this.cursor.width > 0) {
         this.channels[7].setScroll(this.cursor.left, this.cursor.top);
         this.channels[7].pending = true;
      } else {
         this.channels[7].pending = false;
      }

      this.rotationState.layout(this);
      this.videoCommands.setRotation(this.rotationState.getSelectedIndex(), this.rotationState.getScrollOffset());
   }

   /**
    * Finishes a scroll started by rotateTo once item 0 reports finished, then repositions channels
    * 6 and 7. Frame 10 on row 0 marks a backward scroll, which settles row 0 as highlighted. Frame
    * 13 marks a forward scroll, which hides the fifth row and moves the highlight from the row
    * below back to the selected row.
    */
   public final void updateRotation() {
      RotationState state = this.rotationState;
      if(state.items[0].isFinished()) {
         if(state.frames[0].getFrame() == 10) {
            state.frames[0].setFrame(9);
            state.frames[5].setFrame(12);
            state.frames[14].setVisible(false);
         } else if(state.frames[0].getFrame() == 13) {
            state.frames[0].setFrame(12);
            state.frames[5].setFrame(12);
            state.frames[14].setVisible(false);
            state.items[4 + state.selected].setFrame(5);
            state.items[9 + state.selected].setFrame(7);
            state.frames[0 + state.selected].setFrame(9);
            state.items[4 + state.selected + 1].setFrame(6);
            state.items[9 + state.selected + 1].setFrame(8);
            state.refresh();
         }
      }

      this.stop();
      this.rotationState.getBounds(this.cursor, 1);
      // Unlike channel 7, channel 6 keeps its visibility here; only its position is updated.
      if(this.cursor.width > 0) {
         this.channels[6].setScroll(this.cursor.left, this.cursor.top);
      }

      this.rotationState.getBounds(this.cursor, 2);
      if(this.cursor.width > 0) {
         this.channels[7].setScroll(this.cursor.left, this.cursor.top);
         this.channels[7].pending = true;
      } else {
         this.channels[7].pending = false;
      }

      this.rotationState.layout(this);
   }

   /**
    * Moves the selection one entry toward target, scrolling the window when the highlight is at an
    * edge and the arrows are shown. Only a net step of exactly +1 or -1 changes anything; other
    * steps leave selection and offset alone. The video commands get the resulting index and offset
    * either way.
    */
   public final void rotateTo(int target) {
      RotationState state = this.rotationState;
      int current;
      // current is the absolute entry, offset + selected, wrapped into 0 to total - 1.
      if((current = state.offset + state.selected) >= state.total) {
         current -= state.total;
      }

      // pick the shorter way around
      if(current - target > 1) {
         current -= state.total;
      } else if(current - target < -1) {
         target -= state.total;
      }

      int step;
      if((step = target - current) != 0) {
         if(step == 1) {
            // At the last visible row with arrows shown, the window scrolls: offset advances and
            // wraps to 0, the fifth row is shown, and the highlight is drawn on the row below
            // until updateRotation settles it.
            if(state.selected == state.visibleCount - 1 && state.items[2].isVisible()) {
               state.frames[0].setFrame(13);
               state.frames[5].setFrame(13);
               state.frames[4].setFrame(11);
               state.frames[9].setFrame(11);
               state.frames[14].setVisible(true);
               state.items[3].setFrame(3);
               state.previous = state.selected;
               ++state.offset;
               if(state.offset >= state.total) {
                  state.offset = 0;
               }

               state.frames[0 + state.selected].setFrame(12);
               state.items[4 + state.selected].setFrame(6);
               // The sub-position is read before setFrame and restored with seek, so the swapped
               // frame keeps its current position.
               int frame = state.items[9 + state.selected].getSubPosition();
               state.items[9 + state.selected].setFrame(8);
               state.items[9 + state.selected].seek(frame);
               state.items[4 + state.selected + 1].setFrame(5);
               int nextFrame = state.items[9 + state.selected + 1].getSubPosition();
               state.items[9 + state.selected + 1].setFrame(7);
               state.items[9 + state.selected + 1].seek(nextFrame);
            } else {
               // Otherwise only the highlight moves down, wrapping from total - 1 to 0.
               state.items[4 + state.selected].setFrame(6);
               state.frames[0 + state.selected].setFrame(12);
               state.items[9 + state.selected].setFrame(8);
               ++state.selected;
               if(state.selected >= state.total) {
                  state.selected = 0;
               }

               state.items[4 + state.selected].setFrame(5);
               state.frames[0 + state.selected].setFrame(9);
               state.items[9 + state.selected].setFrame(7);
               state.refresh();
            }
         } else if(step == -1) {
            // At row 0 with arrows shown, the window scrolls back: offset decreases and wraps to
            // total - 1, while selected stays 0.
            if(state.selected == 0 && state.items[2].isVisible()) {
               state.frames[0].setFrame(10);
               state.frames[5].setFrame(10);
               state.frames[4].setFrame(14);
               state.frames[9].setFrame(14);
               state.frames[14].setVisible(true);
               state.items[2].setFrame(2);
               --state.offset;
               if(state.offset < 0) {
                  state.offset = state.total - 1;
               }
            } else {
               state.items[4 + state.selected].setFrame(6);
               state.frames[0 + state.selected].setFrame(12);
               state.items[9 + state.selected].setFrame(8);
               state.previous = state.selected;
               --state.selected;
               if(state.selected < 0) {
                  state.selected = state.total - 1;
               }

               state.items[4 + state.selected].setFrame(5);
               state.frames[0 + state.selected].setFrame(9);
               state.items[9 + state.selected].setFrame(7);
            }

            state.refresh();
         }

         // Items 0 and 1 are set back to frames 0 and 1 after any move, and updateRotation waits
         // for item 0 to finish before settling a scroll.
         state.items[0].setFrame(0);
         state.items[1].setFrame(1);
      }

      this.videoCommands.setRotation(this.rotationState.getSelectedIndex(), this.rotationState.getScrollOffset());
   }

   public final void getRotationBounds(Bounds bounds) {
      this.rotationState.getBounds(bounds, 1);
   }

   /**
    * Lays out the path view, places channels 23 and 24 at the two rank digits and fills the
    * entries through refreshPathEntries.
    */
   public final void showPathScreen(int frame) {
      this.clearChannels();
      this.stateLayout.applyLayout(this, 2, 0);
      this.stateLayout.panels[0].seek(frame);
      this.pathLayout.applyMode(this, 3, 0, 0);
      this.trackLayout.layoutFor(this, 1);
      this.videoCommands.applyCommand(this, 16, 0);
      this.pathLayout.drawRankDigit(this.cursor, 1);
      this.channels[23].setScroll(this.cursor.left, this.cursor.top);
      this.pathLayout.drawRankDigit(this.cursor, 0);
      this.channels[24].setScroll(this.cursor.left, this.cursor.top);
      this.refreshPathEntries();
   }

   /**
    * Redraws all path entries, then places channels 9-15 and 16-22 at the scroll of row channels
    * 1-7 plus the left and right step-digit offsets, e.g. row 0 at (10, 20) with the left digit at
    * (3, 4) puts channel 9 at (13, 24).
    */
   public final void refreshPathEntries() {
      this.stop();
      this.pathLayout.drawAll(this);
      this.pathLayout.drawStepDigit(this.cursor, 1);
      int leftX = this.cursor.left;
      int leftY = this.cursor.top;
      this.pathLayout.drawStepDigit(this.cursor, 3);
      int rightX = this.cursor.left;
      int rightY = this.cursor.top;

      for(int i = 0; i < 7; ++i) {
         int scrollX = this.channels[i + 1].scrollX;
         int scrollY = this.channels[i + 1].scrollY;
         this.channels[i + 9].setScroll(scrollX + leftX, scrollY + leftY);
         this.channels[i + 16].setScroll(scrollX + rightX, scrollY + rightY);
      }

      // Entries 1-6 follow toggles 0-5: each track cell and video panel is shown only while its
      // toggle is on.
      for(int i = 1; i < 7; ++i) {
         boolean available = this.pathLayout.isToggleOn(i - 1);
         this.trackLayout.cells[i + 0].setVisible(available);
         this.videoCommands.setPanelVisible(i, this.pathLayout.isToggleOn(i - 1));
      }

   }

   public final void setTarget(int value) {
      this.clearChannels();
      this.stateLayout.applyLayout(this, 3, value);
      this.videoCommands.applyCommand(this, 20, value);
   }

   /**
    * A width of -1 hides channel 0; any other width shows it at the bounds' left and top.
    */
   public final void clipBounds(Bounds bounds) {
      if(bounds.width != -1) {
         this.channels[0].pending = true;
         this.channels[0].setScroll(bounds.left, bounds.top);
      } else {
         this.channels[0].pending = false;
      }
   }

   /**
    * Same rule as clipBounds, applied to channel 1.
    */
   public final void extendBounds(Bounds bounds) {
      if(bounds.width != -1) {
         this.channels[1].pending = true;
         this.channels[1].setScroll(bounds.left, bounds.top);
      } else {
         this.channels[1].pending = false;
      }
   }

   /**
    * Renders channel 1, then channel 0 and channels 2-8 under palette 5, and flushes before
    * channel 9 is drawn under palette 6.
    */
   public final void renderMenu(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[5].slots);
      this.channels[1].render(context);
      this.channels[0].render(context);

      for(int i = 2; i < 9; ++i) {
         this.channels[i].render(context);
      }

      context.flush();
      context.usePalette(this.palettes[6].slots);
      this.channels[9].render(context);
      context.flush();
   }

   public final void drawBase(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[1].slots);
      this.channels[0].render(context);
      context.flush();
   }

   public final void drawOverlay(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[6].slots);
      this.channels[1].render(context);
      context.flush();
   }

   /**
    * Each group of rows is drawn from the last row back to the first under its own palette:
    * channels 7 to 1 and then 8 under palette 2, 15 to 9 under palette 3, and 22 to 16 plus the
    * rank digits 23 and 24 under palette 6.
    */
   public final void renderPath(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[1].slots);
      this.channels[0].render(context);
      context.flush();
      context.usePalette(this.palettes[2].slots);

      for(int i = 6; i >= 0; --i) {
         this.channels[i + 1].render(context);
      }

      this.channels[8].render(context);
      context.flush();
      context.usePalette(this.palettes[3].slots);

      for(int i = 6; i >= 0; --i) {
         this.channels[i + 9].render(context);
      }

      context.flush();
      context.usePalette(this.palettes[6].slots);

      for(int i = 6; i >= 0; --i) {
         this.channels[i + 16].render(context);
      }

      this.channels[23].render(context);
      this.channels[24].render(context);
      context.flush();
   }

   public final void drawTo(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[5].slots);

      for(int i = 1; i < 10; ++i) {
         this.channels[i].render(context);
      }

      context.flush();
   }

   public final void drawBorder(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[5].slots);
      this.channels[0].render(context);
      context.flush();
   }

   /**
    * The order of channels 0 and 1 follows mode; the default of 2 draws channel 1 first.
    */
   public final void drawBack(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[1].slots);
      if(this.mode == 1) {
         this.channels[0].render(context);
         this.channels[1].render(context);
      } else {
         this.channels[1].render(context);
         this.channels[0].render(context);
      }

      context.flush();
   }

   public final void drawFront(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[6].slots);
      this.channels[2].render(context);
      this.channels[3].render(context);
      context.flush();
   }

   /**
    * Channel 10 goes first under palette 6 and channel 1 last under palette 3, with a flush before
    * every palette change.
    */
   public final void renderTrack(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[6].slots);
      this.channels[10].render(context);
      context.flush();
      context.usePalette(this.palettes[3].slots);
      this.channels[0].render(context);
      context.flush();
      context.usePalette(this.palettes[1].slots);
      this.channels[2].render(context);
      context.flush();
      context.usePalette(this.palettes[6].slots);
      this.channels[3].render(context);
      this.channels[7].render(context);
      this.channels[6].render(context);
      this.channels[5].render(context);
      this.channels[8].render(context);
      this.channels[9].render(context);
      this.channels[4].render(context);
      context.flush();
      context.usePalette(this.palettes[3].slots);
      this.channels[1].render(context);
      context.flush();
   }

   /**
    * Channels 7 and 6 are drawn under palette 6 first, then channel 0 and the five row channels
    * 1-5 under palette 4.
    */
   public final void renderRotation(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[6].slots);
      this.channels[7].render(context);
      this.channels[6].render(context);
      context.flush();
      context.usePalette(this.palettes[4].slots);
      this.channels[0].render(context);
      this.channels[1].render(context);
      this.channels[2].render(context);
      this.channels[3].render(context);
      this.channels[4].render(context);
      this.channels[5].render(context);
      context.flush();
   }

   /**
    * Four palette passes: channels 1-2 under palette 0, 3-5 under palette 2, 6-9 under palette 6,
    * then 0 and 10-12 under palette 2 again.
    */
   public final void renderBoard(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[0].slots);
      this.channels[1].render(context);
      this.channels[2].render(context);
      context.flush();
      context.usePalette(this.palettes[2].slots);
      this.channels[3].render(context);
      this.channels[4].render(context);
      this.channels[5].render(context);
      context.flush();
      context.usePalette(this.palettes[6].slots);

      for(int i = 6; i <= 9; ++i) {
         this.channels[i].render(context);
      }

      context.flush();
      context.usePalette(this.palettes[2].slots);
      this.channels[0].render(context);
      this.channels[10].render(context);
      this.channels[11].render(context);
      this.channels[12].render(context);
      context.flush();
   }

   /**
    * Renders all channels through the inherited render, wrapped in begin and flush under palette
    * 5.
    */
   @Override
   public final void render(ScreenRenderer context) {
      context.begin();
      context.usePalette(this.palettes[5].slots);
      super.render(context);
      context.flush();
   }

   /**
    * This method and the four after it only forward to loadText.
    */
   public final void init(int index, int group) {
      this.loadText(index, group);
   }

   public final void setPanel(int index, int group) {
      this.loadText(index, group);
   }

   public final void setValue(int index, int group) {
      this.loadText(index, group);
   }

   public final void setPosition(int index, int group) {
      this.loadText(index, group);
   }

   public final void hide(int index, int group) {
      this.loadText(index, group);
   }

   /**
    * This method and the six after it only forward to clearChannel.
    */
   public final void release(int index) {
      this.clearChannel(index);
   }

   public final void setPanel(int index) {
      this.clearChannel(index);
   }

   public final void setValue(int index) {
      this.clearChannel(index);
   }

   public final void dismiss(int index) {
      this.clearChannel(index);
   }

   public final void clearItem(int index) {
      this.clearChannel(index);
   }

   public final void resetSlot(int index) {
      this.clearChannel(index);
   }

   public final void unload(int index) {
      this.clearChannel(index);
   }

   /**
    * isOpened and isShown both report isDone.
    */
   public final boolean isOpened() {
      return this.isDone();
   }

   public final boolean isShown() {
      return this.isDone();
   }

   /**
    * These three methods forward to setLocked.
    */
   public final void setActive(boolean closing) {
      this.setLocked(closing);
   }

   public final void setFlag(boolean closing) {
      this.setLocked(closing);
   }

   public final void setInteractive(boolean closing) {
      this.setLocked(closing);
   }

   /**
    * getX returns the cursor's left coordinate; getY and getCursorY both return its top.
    */
   public final int getX() {
      return this.getWidth();
   }

   public final int getY() {
      return this.getHeight();
   }

   public final int getCursorY() {
      return this.getHeight();
   }

   public final void setStatus(int first, int second) {
      this.moveCursor(first, second);
   }

   public final void showChoice(int row, int value) {
      this.select(row, value);
   }

   public final void setIndex(int value) {
      this.setSelected(value);
   }

   public final void prepare(int slot, int value) {
      this.setItem(slot, value);
   }

   /**
    * dispose and advance only call the inherited stop.
    */
   public final void dispose() {
      this.stop();
   }

   public final void advance() {
      this.stop();
   }

   static {
      // e.g. layer 10, {3060, 5, 101, -1}, supplies palette 5's 5 rows and 101 columns, and layer
      // 11 supplies its 14 chunk entries.
      opTable = new int[][]{{3010, 1, 2, -1}, {3100, -1, -1, 5}, {3020, 1, 4, -1}, {3110, -1, -1, 25},
              {3030, 4, 26, -1}, {3031, -1, -1, 1}, {3040, 1, 33, -1}, {3041, -1, -1, 1}, {3050, 1, 15, -1},
              {3051, -1, -1, 2}, {3060, 5, 101, -1}, {3061, -1, -1, 14}, {3070, 4, 11, -1}, {3071, -1, -1, 4}};
      // Index g holds the layers of composite id 14 + g, e.g. id 17 expands to layers 10, 11, 12
      // and 13.
      slotGroups = new int[][]{
              {0, 1, 12, 13, 4, 5},
              {12, 13, 6, 7, 2, 3},
              {12, 13, 8, 9},
              {10, 11, 12, 13},
              {10, 11},
              {10, 11},
              {10, 11},
              {10, 11},
              {10, 11, 12, 13},
              {2, 3, 12, 13},
              {2, 3, 12, 13, 4, 5, 6, 7},
              {2, 3, 12, 13}};
      slotIds = new int[]{0, 7, 8, 9, 10, 11, 12, 13, 1, 2, 3, 4, 5, 6};
      // Each group table has eight {sheet entry, layer} pairs, one for each shared slot; in tables
      // F to K, layer-11 entries are written as slotIds[p], the sheet entry that loadText puts at
      // chunk position p.
      groupC = new int[][]{{0, 1}, {1, 1}, {2, 1}, {-1, -1}, {3, 1}, {4, 1}, {0, 13}, {0, 5}};
      groupD = new int[][]{{0, 13}, {1, 13}, {2, 13}, {3, 13}, {-1, -1}, {-1, -1}, {0, 7}, {0, 3}};
      groupE = new int[][]{{2, 13}, {3, 13}, {0, 9}, {1, 9}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
      groupF = new int[][]{{slotIds[1], 11}, {slotIds[2], 11}, {slotIds[3], 11}, {-1, -1}, {-1, -1}, {0, 13}, {-1, -1},
              {slotIds[0], 11}};
      groupG = new int[][]{{slotIds[8], 11}, {slotIds[9], 11}, {slotIds[4], 11}, {slotIds[5], 11}, {slotIds[6], 11},
              {slotIds[7], 11}, {slotIds[10], 11}, {-1, -1}};
      groupH = new int[][]{{slotIds[8], 11}, {slotIds[9], 11}, {-1, -1}, {-1, -1}, {-1, -1}, {slotIds[10], 11},
              {slotIds[11], 11}, {slotIds[0], 11}};
      groupI = new int[][]{{slotIds[8], 11}, {slotIds[9], 11}, {-1, -1}, {-1, -1}, {slotIds[1], 11}, {slotIds[2], 11},
              {slotIds[3], 11}, {slotIds[0], 11}};
      groupJ = new int[][]{{slotIds[8], 11}, {slotIds[9], 11}, {-1, -1}, {-1, -1}, {-1, -1}, {slotIds[10], 11},
              {slotIds[12], 11}, {slotIds[0], 11}};
      groupK = new int[][]{{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {0, 13}, {slotIds[13], 11}};
      groupL = new int[][]{{0, 3}, {0, 3}, {0, 3}, {0, 3}, {-1, -1}, {-1, -1}, {0, 13}, {-1, -1}};
      groupM = new int[][]{{0, 3}, {0, 3}, {0, 13}, {0, 5}, {0, 7}, {-1, -1}, {-1, -1}, {-1, -1}};
      groupN = new int[][]{{0, 3}, {0, 13}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
      // Index g is the table for composite id 14 + g, in the same order as slotGroups.
      groupTables = new int[][][]{groupC, groupD, groupE, groupF, groupG, groupH, groupI, groupJ, groupK, groupL, groupM, groupN};
      slotWidths = new int[]{49, 5, 4, 4, 4, 4, 4, 4, 2, 2, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
      // Layers 2k and 2k+1 share palette k.
      slotGroup = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
      easeSteps = new float[]{15.0F, 8.0F, 4.0F, 2.0F, 1.0F, 0.0F};
   }
}
