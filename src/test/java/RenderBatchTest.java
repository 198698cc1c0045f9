import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.jblend.graphics.j3d.Effect3D;
import com.jblend.graphics.j3d.FigureLayout;
import com.jblend.graphics.j3d.Graphics3D;
import com.jblend.graphics.j3d.Texture;

/**
 * The sprite batch (Owner) that every screen draws through: more sprites than its command list
 * holds, or sprites of more textures than its seven slots, are drawn in more than one batch.
 */
public class RenderBatchTest {
    private int batches;

    @Test
    public void aFullCommandListOrAnEighthTextureStartsANewBatch() {
        Owner owner = new Owner();
        owner.graphics = new Graphics3D() {
            public void drawCommandList(Texture[] textures, int x, int y, FigureLayout layout, Effect3D effect, int[] commands) {
                batches++;
            }

            public void drawCommandList(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int[] commands) {
                batches++;
            }

            public void flush() {
            }
        };
        Object[] textures = new Object[8];
        for (int i = 0; i < 400; i++) {
            owner.drawQuad(textures, 0, 0, 0, 16, 16, i % 240, 0, 16, 16, 0, 0, 0);
        }
        owner.flush(textures);
        assertEquals("400 sprites of 22 words", 2, batches);

        batches = 0;
        for (int id = 0; id < 8; id++) {
            owner.drawQuad(textures, id, 0, 0, 16, 16, 0, 0, 16, 16, 0, 0, 0);
        }
        owner.flush(textures);
        assertEquals("8 textures", 2, batches);
    }
}
