/**
 * The CPU's parameters for one stage, read from a row of the stage tables, and its two layout
 * guides.
 */
public final class SimState
{
    public int rules, turnPhase, wantedChain, lowChain, minScore, maxScore, stepLimit, baseScore;
    public int baseRisk, fastInterval, slowInterval, delayTimer, speedScale, highChain, garbageStock, garbageLimit;
    public int[] rowCounts = new int[128];
    public int[] rowCountsAlt = new int[128];

    public final void setCells(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7,
                               int p8, int p9, int p10, int p11, int p12, int p13, int p14, int p15)
    {
        rules = p0; turnPhase = p1; wantedChain = p2; lowChain = p3;
        minScore = p4; maxScore = p5; stepLimit = p6; baseScore = p7;
        baseRisk = p8; fastInterval = p9; slowInterval = p10; delayTimer = p11;
        speedScale = p12; highChain = p13; garbageStock = p14; garbageLimit = p15;
    }
}
