// Stand-in for the phone's 3D affine transform (com.jblend.graphics.j3d.AffineTrans): a 3x4 matrix in
// fixed point, 4096 = 1.0; angles in 1/4096 of a full turn.
package com.jblend.graphics.j3d;

public class AffineTrans {
    public int m00 = 4096, m01, m02, m03;
    public int m10, m11 = 4096, m12, m13;
    public int m20, m21, m22 = 4096, m23;

    public AffineTrans() {
    }

    // Sets this transform to a rotation about the z axis.
    public void rotationZ(int angle) {
        double a = angle * (2 * Math.PI / 4096);
        int c = (int) Math.round(Math.cos(a) * 4096);
        int s = (int) Math.round(Math.sin(a) * 4096);
        m00 = c;    m01 = -s;   m02 = 0;    m03 = 0;
        m10 = s;    m11 = c;    m12 = 0;    m13 = 0;
        m20 = 0;    m21 = 0;    m22 = 4096; m23 = 0;
    }

    // The point transformed by this matrix, as a new vector.
    public Vector3D transPoint(Vector3D v) {
        Vector3D r = new Vector3D();
        r.set((m00 * v.x + m01 * v.y + m02 * v.z >> 12) + m03,
              (m10 * v.x + m11 * v.y + m12 * v.z >> 12) + m13,
              (m20 * v.x + m21 * v.y + m22 * v.z >> 12) + m23);
        return r;
    }
}
