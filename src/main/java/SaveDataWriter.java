/*
 * Serialises several shared game-state objects into one byte array and stores it in tile set 2 at
 * offset 0. buildSaveBytes makes six GameContext2 objects write themselves in a fixed order into
 * an in-memory RecordDataOutput, then appends four zero bytes. Any failure yields null, and save()
 * then writes nothing.
 */
import java.io.ByteArrayOutputStream;

/**
 * Save data writer.
 */
public final class SaveDataWriter {

    public static void save() {
        byte[] bytes;
        if ((bytes = buildSaveBytes()) != null) {
            GameContext2.tileSets[2].write(0, bytes);
        }
    }

    private static byte[] buildSaveBytes() {
        ByteArrayOutputStream baos = null;
        RecordDataOutput output = null;
        try {
            try {
                baos = new ByteArrayOutputStream();
                output = new RecordDataOutput(baos);

                // The write order here is the byte layout of the save, so reordering these calls
                // changes the stored format.
                GameContext2.highScores.writeTo(output);
                GameContext2.profile.writeTo(output);
                GameContext2.renderer.writeTo(output);
                GameContext2.camera.writeTo(output);
                GameContext2.loader.writeTo(output);
                GameContext2.menuState.writeTo(output);

                for (int i = 0; i < 4; ++i) {
                    output.writeByte(0);
                }

                return baos.toByteArray();
            } finally {
                if (output != null) {
                    output.close();
                }
                if (baos != null) {
                    baos.close();
                }
            }
        } catch (Throwable e) {
            return null;
        }
    }
}
