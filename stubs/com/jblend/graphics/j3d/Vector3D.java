// Stand-in for the phone's integer 3D vector (com.jblend.graphics.j3d.Vector3D).
package com.jblend.graphics.j3d;

public class Vector3D {
    public int x;
    public int y;
    public int z;

    public Vector3D() {
    }

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
