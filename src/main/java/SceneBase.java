/**
 * Base for scenes that keep fixed-size value and layer arrays, sized by the constructor.
 * Subclasses supply the renderer, storage and lookup.
 */
public abstract class SceneBase {

    final Object[] values;
    final ChunkTable[] layers;

    public abstract ScreenRenderer createRenderer();

    /**
     * baseIndex is ignored here: the value always goes into slot 0.
     */
    public void setPrimaryValue(int baseIndex, Object value) {
        values[0] = value;

    }

    public void setLayer(int index, ChunkTable layer) {
        // An index outside the size given at construction throws ArrayIndexOutOfBoundsException.
        layers[index] = layer;
    }

    public abstract void storeValue(int baseIndex, Object value);

    public abstract int lookupIndex(int index, String key);

    SceneBase(int valueCount, int layerCount) {
        values = new Object[valueCount];
        layers = new ChunkTable[layerCount];
    }

    public Object getValue(int index) {
        return values[index];
    }

}
