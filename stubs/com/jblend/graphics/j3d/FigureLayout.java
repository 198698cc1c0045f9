// Stand-in for the phone's 3D figure layout (com.jblend.graphics.j3d.FigureLayout): the transform, the
// scale (4096 = 1.0) and the centre that a command list is drawn with. The stand-in renderer draws nothing.
package com.jblend.graphics.j3d;

public class FigureLayout {
    AffineTrans trans;
    int scaleX;
    int scaleY;
    int centerX;
    int centerY;

    public FigureLayout(AffineTrans trans, int scaleX, int scaleY, int centerX, int centerY) {
        this.trans = trans;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.centerX = centerX;
        this.centerY = centerY;
    }
}
