// Stand-in for the phone's 3D drawing effect (com.jblend.graphics.j3d.Effect3D): light, shading,
// semi-transparency and sphere-map texture. The stand-in renderer draws nothing.
package com.jblend.graphics.j3d;

public class Effect3D {
    Object light;
    int shading;
    boolean transparency;
    Texture sphereTexture;

    public Effect3D(Object light, int shading, boolean transparency, Texture sphereTexture) {
        this.light = light;
        this.shading = shading;
        this.transparency = transparency;
        this.sphereTexture = sphereTexture;
    }
}
