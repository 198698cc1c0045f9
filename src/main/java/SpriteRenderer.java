/**
 * Declares three per-index operations: drawing through a ScriptRunner, loading text and clearing a
 * channel.
 */
public interface SpriteRenderer
{
	void draw(ScriptRunner runner,int index,int unused);
	
	void loadText(int index,int unused);
	
	void clearChannel(int index);
}
