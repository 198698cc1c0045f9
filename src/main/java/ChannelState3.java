// 可读名称: 通道状态3
public final class ChannelState3 extends GridCell
{
	private int counter;

    /**
    // 方法: isActive
    注释：判断状态值是否小于指定阈值
    */
    protected final boolean isActive()
	{
		// Values up to 103 count as active; 104 and above do not.
		if(mark<104)
		{
			return true;
		}
		return false;
	}

    /**
    // 方法: isFree
    注释：判断相邻单元是否处于激活态（活动）
    */
    protected final boolean isFree()
	{
		// Only the neighbour at index 1 is consulted, so neighbors must hold at least two entries
		// and entry 1 must be non-null.
		return neighbors[1].isActive();
	}

    /**
    // 方法: resetState
    注释：重置状态
    */
    public final void resetState()
	{
		super.reset();
		counter=0;
	}

    public final void copyFrom(GridCell source)
	{
		kind=source.getKindIndex();
		if(kind>=15)
		{
			kind=6;
		}
		linkBits=source.linkBits;
	}

    public final void setFromEvent(Offset event)
	{
		// Masking keeps 0 to 31, and 15 and above collapse to 6, so offsetX 37 gives kind 5 while
		// offsetX 20 gives kind 6.
		kind=event.offsetX&31;
		if(kind>=15)
		{
			kind=6;
		}
		linkBits=event.offsetY;
	}

    /**
    // 方法: copyStates
    注释：拷贝固定数量的状态，忽略 offset 和 length 参数
    */
    public static void copyStates(ChannelState3[] source,int sourceOffset,ChannelState3[] target,int targetOffset,int length)
	{
		// Copies the first 128 entries index for index, so both arrays need at least 128 elements.
		for(int i=0;i<128;i++)
		{
			ChannelState3 src=source[i];
			ChannelState3 dst=target[i+0];
			dst.kind=src.kind;
			dst.linkBits=src.linkBits;
			dst.mark=src.mark;
			dst.counter=src.counter;
		}
	}

    public final void setKind(int kind)
	{
		super.setKind(kind);
	}
}
