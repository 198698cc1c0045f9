/**
 * Exchanges saved progress with a server over HTTP. requestMode builds a query URL from the
 * locally stored records for one of five modes and starts the download, and processResponse is
 * then polled until the reply is handled. A successful reply overwrites the matching record in
 * GameContext2 and saves it. An error reply leaves path parts and extra text for getPathParts and
 * getExtraData. The state field reports progress: 1 while waiting, 2 on failure or server error, 3
 * after data was stored, and the shared GameContext2.httpDownloader is closed before each request
 * and after each handled reply.
 */
public final class PuyoDataLoader
{
  /**
   * Set when a request starts and cleared as soon as processResponse sees the download finish, so
   * requestMode refuses a new request only while one is outstanding.
   */
  private boolean busy;
  private boolean loaded;
  /**
   * Stays 0 until the first request. requestMode sets it to 1, and processResponse moves it to 2
   * on any failure, including a server error code, or to 3 once values are stored.
   */
  private int state;
  private int mode = 0;
  private int statusCode;
  private String[] pathParts;
  private String extraData;
  /**
   * Used only by buildPuyoQuery, as the prefix of each group of five parameters.
   */
  private static final String[] modeNames = { "puyo", "puyo2", "puyof" };

  /**
   * Clears the results of the previous reply. 32767 is not below 100, so until a reply is parsed
   * the status code never reads as success.
   */
  private void resetResponse()
  {
    this.pathParts = null;
    this.extraData = null;
    this.statusCode = 32767;
  }

  public final String[] getPathParts()
  {
    return this.pathParts;
  }

  public final String getExtraData()
  {
    return this.extraData;
  }

  /**
   * Does work only in state 1, so call it repeatedly until getState leaves 1.
   */
  public final void processResponse()
  {
    StateRecord localStateRecord;
    switch (this.state)
    {
    case 1:
      // While setReadOnly(true) returns true the reply is not handled, and state stays 1 and busy
      // stays set, so the next call tries again.
      if ((this.state != 1) || (GameContext2.httpDownloader.setReadOnly(true)))
        break;
      this.busy = false;
      // Any value other than 200 ends the request as a failure without parsing the reply.
      if (GameContext2.httpDownloader.getCount() != 200)
      {
        this.state = 2;
        GameContext2.httpDownloader.close();
        resetResponse();
        return;
      }
      try
      {
        resetResponse();
        // The body is split on commas with 16 passed as the limit. Field 0 is the status code, and
        // the modes below read up to field 15.
        String[] arrayOfString = GameOptions.splitString(new String(GameContext2.httpDownloader.getBytes()), ",", 16);
        this.statusCode = Integer.parseInt(arrayOfString[0]);
        // codes below 100 carry the values to store, higher ones an error description
        if (this.statusCode < 100)
        {
          // In every mode all fields are parsed before any record is touched. A missing field, a
          // non-numeric field or a bad cardRanks index therefore throws into the catch and leaves
          // the stored record unchanged.
          switch (this.mode)
          {
          case 0:
            // Mode 0 reads fields 1 to 6: the first three go to the header, and the rest go to
            // version, level and stage.
            SaveRecord3 localSaveRecord3 = GameContext2.highScores;
            int i = Integer.parseInt(arrayOfString[1]);
            int k = Integer.parseInt(arrayOfString[2]);
            int m = Integer.parseInt(arrayOfString[3]);
            int n = Integer.parseInt(arrayOfString[4]);
            int i1 = Integer.parseInt(arrayOfString[5]);
            int i2 = Integer.parseInt(arrayOfString[6]);
            localStateRecord = localSaveRecord3.settings;
            localStateRecord.header.set(i, k, m);
            localStateRecord.version = n;
            localStateRecord.level = i1;
            localStateRecord.stage = i2;
            SaveDataWriter.save();
            break;
          case 1:
            // Modes 1 to 4 share one layout. Fields 1 to 3 feed the header, then fields 4–7, 8–11
            // and 12–15 fill the three channels or slots in order. For example, channels[0] gets
            // fields 4, 5 and 6 plus cardRanks[field 7]. The query builders instead send that
            // value through CardTables.cardOrder.
            ChannelSet localChannelSet1 = GameContext2.profile;
            int i3 = Integer.parseInt(arrayOfString[1]);
            int i4 = Integer.parseInt(arrayOfString[2]);
            int i5 = Integer.parseInt(arrayOfString[3]);
            int i6 = Integer.parseInt(arrayOfString[4]);
            int i7 = Integer.parseInt(arrayOfString[5]);
            int i8 = Integer.parseInt(arrayOfString[6]);
            int i9 = CardTables.cardRanks[Integer.parseInt(arrayOfString[7])];
            int i10 = Integer.parseInt(arrayOfString[8]);
            int i11 = Integer.parseInt(arrayOfString[9]);
            int i12 = Integer.parseInt(arrayOfString[10]);
            int i13 = CardTables.cardRanks[Integer.parseInt(arrayOfString[11])];
            int i14 = Integer.parseInt(arrayOfString[12]);
            int i15 = Integer.parseInt(arrayOfString[13]);
            int i16 = Integer.parseInt(arrayOfString[14]);
            int i17 = CardTables.cardRanks[Integer.parseInt(arrayOfString[15])];
            ScoreRecord2.setSettings(localChannelSet1.channels[0], i6, i7, i8, i9);
            ScoreRecord2.setSettings(localChannelSet1.channels[1], i10, i11, i12, i13);
            ScoreRecord2.setSettings(localChannelSet1.channels[2], i14, i15, i16, i17);
            localChannelSet1.header.set(i3, i4, i5);
            SaveDataWriter.save();
            break;
          case 2:
            ChannelSet2 localChannelSet2 = GameContext2.renderer;
            int i18 = Integer.parseInt(arrayOfString[1]);
            int i19 = Integer.parseInt(arrayOfString[2]);
            int i20 = Integer.parseInt(arrayOfString[3]);
            int i21 = Integer.parseInt(arrayOfString[4]);
            int i22 = Integer.parseInt(arrayOfString[5]);
            int i23 = Integer.parseInt(arrayOfString[6]);
            int i24 = CardTables.cardRanks[Integer.parseInt(arrayOfString[7])];
            int i25 = Integer.parseInt(arrayOfString[8]);
            int i26 = Integer.parseInt(arrayOfString[9]);
            int i27 = Integer.parseInt(arrayOfString[10]);
            int i28 = CardTables.cardRanks[Integer.parseInt(arrayOfString[11])];
            int i29 = Integer.parseInt(arrayOfString[12]);
            int i30 = Integer.parseInt(arrayOfString[13]);
            int i31 = Integer.parseInt(arrayOfString[14]);
            int i32 = CardTables.cardRanks[Integer.parseInt(arrayOfString[15])];
            SaveRecord.setExtras(localChannelSet2.channels[0], i21, i22, i23, i24);
            SaveRecord.setExtras(localChannelSet2.channels[1], i25, i26, i27, i28);
            SaveRecord.setExtras(localChannelSet2.channels[2], i29, i30, i31, i32);
            localChannelSet2.header.set(i18, i19, i20);
            SaveDataWriter.save();
            break;
          case 3:
            ChannelSet3 localChannelSet3 = GameContext2.camera;
            int i33 = Integer.parseInt(arrayOfString[1]);
            int i34 = Integer.parseInt(arrayOfString[2]);
            int i35 = Integer.parseInt(arrayOfString[3]);
            int i36 = Integer.parseInt(arrayOfString[4]);
            int i37 = Integer.parseInt(arrayOfString[5]);
            int i38 = Integer.parseInt(arrayOfString[6]);
            int i39 = CardTables.cardRanks[Integer.parseInt(arrayOfString[7])];
            int i40 = Integer.parseInt(arrayOfString[8]);
            int i41 = Integer.parseInt(arrayOfString[9]);
            int i42 = Integer.parseInt(arrayOfString[10]);
            int i43 = CardTables.cardRanks[Integer.parseInt(arrayOfString[11])];
            int i44 = Integer.parseInt(arrayOfString[12]);
            int i45 = Integer.parseInt(arrayOfString[13]);
            int i46 = Integer.parseInt(arrayOfString[14]);
            int i47 = CardTables.cardRanks[Integer.parseInt(arrayOfString[15])];
            HighScoreEntry.setPosition(localChannelSet3.channels[0], i36, i37, i38, i39);
            HighScoreEntry.setPosition(localChannelSet3.channels[1], i40, i41, i42, i43);
            HighScoreEntry.setPosition(localChannelSet3.channels[2], i44, i45, i46, i47);
            localChannelSet3.header.set(i33, i34, i35);
            SaveDataWriter.save();
            break;
          case 4:
            ProfileData localProfileData = GameContext2.loader;
            int i48 = Integer.parseInt(arrayOfString[1]);
            int i49 = Integer.parseInt(arrayOfString[2]);
            int i50 = Integer.parseInt(arrayOfString[3]);
            int i51 = Integer.parseInt(arrayOfString[4]);
            int i52 = Integer.parseInt(arrayOfString[5]);
            int i53 = Integer.parseInt(arrayOfString[6]);
            int i54 = CardTables.cardRanks[Integer.parseInt(arrayOfString[7])];
            int i55 = Integer.parseInt(arrayOfString[8]);
            int i56 = Integer.parseInt(arrayOfString[9]);
            int i57 = Integer.parseInt(arrayOfString[10]);
            int i58 = CardTables.cardRanks[Integer.parseInt(arrayOfString[11])];
            int i59 = Integer.parseInt(arrayOfString[12]);
            int i60 = Integer.parseInt(arrayOfString[13]);
            int i61 = Integer.parseInt(arrayOfString[14]);
            int i62 = CardTables.cardRanks[Integer.parseInt(arrayOfString[15])];
            ScoreRecord.setLayout(localProfileData.slots[0], i51, i52, i53, i54);
            ScoreRecord.setLayout(localProfileData.slots[1], i55, i56, i57, i58);
            ScoreRecord.setLayout(localProfileData.slots[2], i59, i60, i61, i62);
            localProfileData.header.set(i48, i49, i50);
            SaveDataWriter.save();
          }
          // Also reached for a mode outside 0 to 4, in which case nothing is stored but the
          // request still counts as done.
          this.state = 3;
        }
        else
        {
          // Error replies carry field 1 as a slash-separated path, with 6 passed as the limit, and
          // optionally a third field of extra text. A reply with only a status field throws here
          // and is treated as a plain failure with pathParts still null.
          this.pathParts = GameOptions.splitString(arrayOfString[1], "/", 6);
          if (arrayOfString.length > 2)
            this.extraData = arrayOfString[2];
          this.state = 2;
        }
      }
      catch (Throwable localThrowable)
      {
        // The finally block still closes the downloader after this return.
        this.state = 2;
        return;
      }
      finally
      {
        GameContext2.httpDownloader.close();
      }
      break;
    }
  }

  /**
   * Returns false and does nothing while a previous request is pending. Otherwise it starts mode
   * paramInt and returns true, with state set to 1 until processResponse finishes the request.
   */
  public final boolean requestMode(int paramInt)
  {
    if (this.busy)
      return false;
    this.state = 1;
    this.mode = paramInt;
    // Closing first discards whatever the shared downloader still held before it is reused for
    // this request.
    GameContext2.httpDownloader.close();
    // For mode 1 the URL starts as the upload URL followed by "?mode=1&ver=" and the app version.
    // The mode's builder then appends "&name=value" pairs.
    String str1 = GameContext2.achievements.getUlUrl() + "?" + "mode" + "=" + this.mode + "&" + "ver" + "=" + GameContext2.achievements.getAppVersion();
    String str2;
    switch (this.mode)
    {
    case 0:
      str2 = str1 + buildChannelQuery();
      break;
    case 1:
      str2 = str1 + buildPuyoQuery();
      break;
    case 2:
      str2 = str1 + buildUserStatsQuery();
      break;
    case 3:
      str2 = str1 + buildAltUserStatsQuery();
      break;
    case 4:
      str2 = str1 + buildCpUserStatsQuery();
      break;
    default:
      str2 = "";
    }
    GameContext2.httpDownloader.write2(str2, null, 512, 60000L);
    this.busy = true;
    this.loaded = false;
    return true;
  }

  public final int getState()
  {
    return this.state;
  }

  /**
   * Appends 22 pairs, chcl0 to chcl21. Entry i looks up index cardRanks[i] and sends that index's
   * primary and secondary keys joined by a slash, as in "&chcl0=P/S".
   */
  private static String buildChannelQuery()
  {
    String str = "";
    for (int i = 0; i < 22; i++)
    {
      int j = CardTables.cardRanks[i];
      str = str + "&" + "chcl" + i + "=" + GameContext2.highScores.primaryKeys[j] + "/" + GameContext2.highScores.secondaryKeys[j];
    }
    return str;
  }

  /**
   * For each name in modeNames, appends five parameters named with the suffixes ch, sc, rl, mc and
   * tm, filled from the profile getters for that index. ch is the status passed through
   * CardTables.cardOrder, so the first group reads "&puyoch=..&puyosc=..".
   */
  private static String buildPuyoQuery()
  {
    String str = "";
    for (int i = 0; i < modeNames.length; i++)
      str = str + "&" + modeNames[i] + "ch" + "=" + CardTables.cardOrder[GameContext2.profile.getStatus(i)] + "&" + modeNames[i] + "sc" + "=" + GameContext2.profile.getTimeMillis(i) + "&" + modeNames[i] + "rl" + "=" + GameContext2.profile.getCount(i) + "&" + modeNames[i] + "mc" + "=" + GameContext2.profile.getLimit(i) + "&" + modeNames[i] + "tm" + "=" + GameContext2.profile.getDuration(i);
    return str;
  }

  /**
   * Appends uc, sc, lv, pt and tm, each suffixed with the channel index 0 to 2, from the
   * renderer's channels. uc is the channel state passed through CardTables.cardOrder.
   */
  private static String buildUserStatsQuery()
  {
    String str = "";
    for (int i = 0; i < 3; i++)
      str = str + "&" + "uc" + i + "=" + CardTables.cardOrder[GameContext2.renderer.getChannelState(i)] + "&" + "sc" + i + "=" + GameContext2.renderer.getChannelVolume(i) + "&" + "lv" + i + "=" + GameContext2.renderer.getChannelPan(i) + "&" + "pt" + i + "=" + GameContext2.renderer.getChannelTune(i) + "&" + "tm" + i + "=" + GameContext2.renderer.getChannelTimer(i);
    return str;
  }

  /**
   * Uses the same parameter names and order as buildUserStatsQuery but fills them from the camera
   * getters, so only the mode value in the URL tells the two apart.
   */
  private static String buildAltUserStatsQuery()
  {
    String str = "";
    for (int i = 0; i < 3; i++)
      str = str + "&" + "uc" + i + "=" + CardTables.cardOrder[GameContext2.camera.getLevel(i)] + "&" + "sc" + i + "=" + GameContext2.camera.getFlags(i) + "&" + "lv" + i + "=" + GameContext2.camera.getCount(i) + "&" + "pt" + i + "=" + GameContext2.camera.getWeight(i) + "&" + "tm" + i + "=" + GameContext2.camera.getTime(i);
    return str;
  }

  /**
   * Has the same shape as the other three-channel queries, except that the fourth parameter is
   * named cp instead of pt. The values come from the loader's slot getters.
   */
  private static String buildCpUserStatsQuery()
  {
    String str = "";
    for (int i = 0; i < 3; i++)
      str = str + "&" + "uc" + i + "=" + CardTables.cardOrder[GameContext2.loader.getSlotLevel(i)] + "&" + "sc" + i + "=" + GameContext2.loader.getSlotScore(i) + "&" + "lv" + i + "=" + GameContext2.loader.getSlotTime(i) + "&" + "cp" + i + "=" + GameContext2.loader.getSlotFlags(i) + "&" + "tm" + i + "=" + GameContext2.loader.getSlotBest(i);
    return str;
  }
}
