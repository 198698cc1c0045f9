import java.io.ByteArrayOutputStream;

/**
 * Save data writer.
 */
public final class SaveDataWriter {

    public static void save() {
        byte[] bytes;
        if ((bytes = buildSaveBytes()) != null) {
            GameContext2.tileSets[2].store(0, bytes);
        }
    }

    private static byte[] buildSaveBytes() {
        ByteArrayOutputStream baos = null;
        RecordDataOutput output = null;
        try {
            try {
                baos = new ByteArrayOutputStream();
                output = new RecordDataOutput(baos);

                GameContext2.highScores.write(output);
                GameContext2.profile.write(output);
                GameContext2.renderer.write(output);
                GameContext2.camera.write(output);
                GameContext2.loader.write(output);
                GameContext2.menuState.write(output);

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
