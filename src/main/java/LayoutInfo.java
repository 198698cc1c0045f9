// 可读名称: 布局信息
public final class LayoutInfo
{
	public int mode;

    public LayoutInfo(GameState gr)
	{
	}
}
