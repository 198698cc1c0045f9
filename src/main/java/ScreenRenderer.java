/*
 * Draws 2D primitives straight through the Graphics held in the host's slot 0, and queues textured
 * quads and solid rectangles into an Owner command buffer rendered through a Graphics3D. A frame
 * runs begin to bind the Graphics3D from that slot, usePalette to set the arguments handed to
 * every buffer flush, drawing calls that fill the buffer, then flush, which empties the buffer,
 * resets its depth and clears those arguments. Clip settings are mirrored in the renderer and the
 * buffer, so drawClipped trims against the same rectangle the buffer holds. Static helpers read
 * big- and little-endian integers from byte arrays.
 */
import com.jblend.graphics.j3d.Graphics3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 可读名称: 屏幕渲染器
public class ScreenRenderer
{
	SceneBase host;
	/**
	 * Command queue; enqueueRect writes into it directly and flushes it early when it fills.
	 */
	Owner buffer;
	/**
	 * Arguments passed to every buffer flush; set by usePalette and cleared by flushBuffer.
	 */
	Object[] pending;
	int[] indices;
	/**
	 * 0 disables trimming, 1 makes drawClipped trim against clipRect, 2 makes drawClipped submit
	 * through drawQuad instead of drawScaledQuad.
	 */
	int clipMode;
	/**
	 * Clip rectangle as x, y, width, height.
	 */
	int[] clipRect;

	/**
	// 方法: drawText
	*/
	public void drawText(int color,String text,int x,int y,int anchor)
	{
		Graphics g=(Graphics)host.getValue(0);
		// The MIDP anchors VCENTER, TOP and BOTTOM (2, 16, 32) are rewritten to BASELINE with y
		// shifted to match, only the first flag found being handled; with font height 16 and
		// baseline 12, a centred y of 100 becomes 104, a top y of 100 becomes 112 and a bottom y
		// of 100 becomes 96.
		if(GameOptions.hasFlag(anchor,2))
		{
			// The bit is cleared before 0x40 is added so the anchor keeps a single vertical
			// choice, which drawString requires.
			anchor&=-3;
			anchor|=0x40;
			y+=g.getFont().getBaselinePosition()-(g.getFont().getHeight()>>1);
		}
		else if(GameOptions.hasFlag(anchor,16))
		{
			anchor&=-17;
			anchor|=0x40;
			y+=g.getFont().getBaselinePosition();
		}
		else if(GameOptions.hasFlag(anchor,32))
		{
			anchor&=-33;
			anchor|=0x40;
			y-=g.getFont().getHeight()-g.getFont().getBaselinePosition();
		}
		g.setColor(color);
		g.drawString(text,x,y,anchor);
	}

	/**
	// 方法: drawTextSubstring
	*/
	public void drawTextSubstring(int color,String text,int dummy,int len,int x,int y,int anchor)
	{
		// Same anchor rewrite as drawText.
		Graphics g=(Graphics)host.getValue(0);
		if(GameOptions.hasFlag(anchor,2))
		{
			anchor&=-3;
			anchor|=0x40;
			y+=g.getFont().getBaselinePosition()-(g.getFont().getHeight()>>1);
		}
		else if(GameOptions.hasFlag(anchor,16))
		{
			anchor&=-17;
			anchor|=0x40;
			y+=g.getFont().getBaselinePosition();
		}
		else if(GameOptions.hasFlag(anchor,32))
		{
			anchor&=-33;
			anchor|=0x40;
			y-=g.getFont().getHeight()-g.getFont().getBaselinePosition();
		}
		g.setColor(color);
		// Starts at character 0 and draws len characters, so len must not exceed the text length
		// or drawSubstring throws.
		g.drawSubstring(text,0,len,x,y,anchor);
	}

	/**
	// 方法: drawLine
	*/
	public void drawLine(int color,int x1,int y1,int x2,int y2)
	{
		Graphics g=(Graphics)host.getValue(0);
		g.setColor(color);
		g.drawLine(x1,y1,x2,y2);
	}

	/**
	// 方法: fillRect
	*/
	public void fillRect(int color,int x,int y,int w,int h)
	{
		Graphics g=(Graphics)host.getValue(0);
		g.setColor(color);
		g.fillRect(x,y,w,h);
	}

	/**
	// 方法: drawImageRegion
	*/
	public void drawImageRegion(Object imgObj,int srcX,int srcY,int width,int height,int dstX,int dstY,int trans)
	{
		Graphics g=(Graphics)host.getValue(0);
		// A null image is logged and skipped instead of failing.
		if(imgObj==null)
		{
			System.out.println("image is null");
			return;
		}
		try
		{
			// Anchor 20 is TOP|LEFT, so dstX and dstY place the region's top-left corner.
			g.drawRegion(((ImageResource)imgObj).getImage(),srcX,srcY,width,height,trans,dstX,dstY,20);
		}
		catch(Throwable e)
		{
			// Any failure, such as a region reaching outside the image, is reported with the image
			// size and requested region and then not rethrown, so drawing continues.
			Image img=((ImageResource)imgObj).getImage();
			System.out.println(new StringBuffer(String.valueOf(img.getWidth())).append(",").append(img.getHeight()).append(",").append(srcX).append(",").append(srcY).append(",").append(width).append(",").append(height).toString());
			e.printStackTrace();
		}
	}

	/**
	// 方法: drawClipped
	*/
	public void drawClipped(Object[] record,int layer,int u,int v,int w,int h,int x,int y,int dstW,int dstH,int flip,int rot,int clipArg)
	{
		// Works from the destination centre; >>1 floors, so for x 5 and dstW 7 midX is 8 and
		// midX-(dstW>>1) gives back 5.
		int midX=x+(dstW>>1);
		int midY=y+(dstH>>1);
		if(clipMode==1)
		{
			// Source size per destination pixel, used to convert each trimmed screen span into a
			// matching source span.
			int scale=FixedPoint.divide(FixedPoint.toFixed(w),FixedPoint.toFixed(dstW));
			// Rejects a quad lying entirely outside the clip rectangle before any trimming.
			if(midX-(dstW>>1)>(clipRect[0]+clipRect[2])||midY-(dstH>>1)>(clipRect[1]+clipRect[3])||midX+(dstW>>1)<clipRect[0]||midY+(dstH>>1)<clipRect[1])
			{
				return;
			}
			// Only these four flip values are trimmed; on-screen extents come from dstW
			// horizontally and dstH vertically for 0 and 2048, but swap for 1024 and 3072, so
			// horizontal overflow there trims h and vertical overflow trims w.
			if(flip==0||flip==1024||flip==2048||flip==3072)
			{
				// Left edge: the overflow is removed from the destination size and, through scale,
				// from the source size, advancing u or v only when the cut part lies at the start
				// of the source in that orientation; with clip x 10, x 0 and dstW 40, delta is 10,
				// dstW drops to 30 and midX becomes 25, putting the new left edge on 10.
				if(flip==0&&(midX-(dstW>>1))<clipRect[0])
				{
					int delta=clipRect[0]-(midX-(dstW>>1));
					u+=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					w-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					dstW-=delta;
					midX=clipRect[0]+(dstW>>1);
				}
				else if(flip==1024&&(midX-(dstH>>1))<clipRect[0])
				{
					int delta=clipRect[0]-(midX-(dstH>>1));
					h-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					dstH-=delta;
					midX+=clipRect[0]+(dstH>>1)-midX;
				}
				else if(flip==2048&&(midX-(dstW>>1))<clipRect[0])
				{
					int delta=clipRect[0]-(midX-(dstW>>1));
					w-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					dstW-=delta;
					midX=clipRect[0]+(dstW>>1);
				}
				else if(flip==3072&&(midX-(dstH>>1))<clipRect[0])
				{
					int delta=clipRect[0]-(midX-(dstH>>1));
					h-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					v+=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					dstH-=delta;
					midX+=clipRect[0]+(dstH>>1)-midX;
				}
				// Top edge, trimmed the same way against clipRect[1].
				if(flip==0&&(midY-(dstH>>1))<clipRect[1])
				{
					int delta=clipRect[1]-(midY-(dstH>>1));
					v+=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					h-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					dstH-=delta;
					midY=clipRect[1]+(dstH>>1);
				}
				else if(flip==1024&&(midY-(dstW>>1))<clipRect[1])
				{
					int delta=clipRect[1]-(midY-(dstW>>1));
					u+=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					w-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					dstW-=delta;
					midY+=clipRect[1]+(dstW>>1)-midY;
				}
				else if(flip==2048&&(midY-(dstH>>1))<clipRect[1])
				{
					int delta=clipRect[1]-(midY-(dstH>>1));
					h-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					dstH-=delta;
					midY=clipRect[1]+(dstH>>1);
				}
				else if(flip==3072&&(midY-(dstW>>1))<clipRect[1])
				{
					int delta=clipRect[1]-(midY-(dstW>>1));
					w-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(delta),scale));
					dstW-=delta;
					midY+=clipRect[1]+(dstW>>1)-midY;
				}
				// Right edge: the excess beyond clip x plus width is cut and the centre moved back
				// so the new right edge sits on the clip boundary.
				if(flip==0&&(midX+(dstW>>1))>(clipRect[0]+clipRect[2]))
				{
					int excess=midX+(dstW>>1)-(clipRect[0]+clipRect[2]);
					w-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					dstW-=excess;
					midX=(clipRect[0]+clipRect[2])-(dstW>>1);
				}
				else if(flip==1024&&(midX+(dstH>>1))>(clipRect[0]+clipRect[2]))
				{
					int excess=midX+(dstH>>1)-(clipRect[0]+clipRect[2]);
					v+=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					h-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					dstH-=excess;
					midX-=midX-((clipRect[0]+clipRect[2])-(dstH>>1));
				}
				else if(flip==2048&&(midX+(dstW>>1))>(clipRect[0]+clipRect[2]))
				{
					int excess=midX+(dstW>>1)-(clipRect[0]+clipRect[2]);
					u+=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					w-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					dstW-=excess;
					midX=(clipRect[0]+clipRect[2])-(dstW>>1);
				}
				else if(flip==3072&&(midX+(dstH>>1))>(clipRect[0]+clipRect[2]))
				{
					int excess=midX+(dstH>>1)-(clipRect[0]+clipRect[2]);
					h-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					dstH-=excess;
					midX-=midX-((clipRect[0]+clipRect[2])-(dstH>>1));
				}
				// Bottom edge, trimmed like the right edge against clip y plus height.
				if(flip==0&&(midY+(dstH>>1))>(clipRect[1]+clipRect[3]))
				{
					int excess=midY+(dstH>>1)-(clipRect[1]+clipRect[3]);
					h-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					dstH-=excess;
					midY=(clipRect[1]+clipRect[3])-(dstH>>1);
				}
				else if(flip==1024&&(midY+(dstW>>1))>(clipRect[1]+clipRect[3]))
				{
					int excess=midY+(dstW>>1)-(clipRect[1]+clipRect[3]);
					w-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					dstW-=excess;
					midY-=(midY-((clipRect[1]+clipRect[3])-(dstW>>1)));
				}
				else if(flip==2048&&(midY+(dstH>>1))>(clipRect[1]+clipRect[3]))
				{
					int excess=midY+(dstH>>1)-(clipRect[1]+clipRect[3]);
					v+=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					h-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					dstH-=excess;
					midY=(clipRect[1]+clipRect[3])-(dstH>>1);
				}
				else if(flip==3072&&(midY+(dstW>>1))>(clipRect[1]+clipRect[3]))
				{
					int excess=midY+(dstW>>1)-(clipRect[1]+clipRect[3]);
					u+=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					w-=FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(excess),scale));
					dstW-=excess;
					midY-=(midY-((clipRect[1]+clipRect[3])-(dstW>>1)));
				}
			}
			else
			{
				// 非直角旋转不做裁剪，直接按左上角坐标提交
				buffer.drawQuad(record,layer,u,v,w,h,midX-(dstW>>1),midY-(dstH>>1),dstW,dstH,flip,rot,clampAlign(clipArg));
				return;
			}
			// After trimming, flip 2048 is submitted as flip 0 with rot 3.
			if(flip==2048)
			{
				flip=0;
				rot=3;
			}
		}
		// Mode 2 submits through drawQuad; modes 0 and 1 reach drawScaledQuad, both with centre
		// coordinates.
		if(clipMode==2)
		{
			buffer.drawQuad(record,layer,u,v,w,h,midX,midY,dstW,dstH,flip,rot,clampAlign(clipArg));
		}
		else
		{
			buffer.drawScaledQuad(record,layer,u,v,w,h,midX,midY,dstW,dstH,flip,rot,clampAlign(clipArg));
		}
	}

	/**
	// 方法: enqueueRect
	*/
	public void enqueueRect(int color,int x,int y,int w,int h,int dummy)
	{
		Owner bufOwner=buffer;
		// Flushes first when 512 commands are queued or fewer than 15 ints remain, so the block
		// below fits.
		if(bufOwner.commandCount>=512||bufOwner.commandPos+15>bufOwner.commands.length)
		{
			bufOwner.flush(pending);
		}
		int w2=x+w;
		int h2=y+h;
		// Header word, then the corners top-left, bottom-left, bottom-right and top-right, each
		// followed by the current depth, then the colour.
		bufOwner.commands[bufOwner.commandPos++]=dummy|0x4000010|1024|0x10000;
		bufOwner.commands[bufOwner.commandPos++]=x;
		bufOwner.commands[bufOwner.commandPos++]=y;
		bufOwner.commands[bufOwner.commandPos++]=bufOwner.depth;
		bufOwner.commands[bufOwner.commandPos++]=x;
		bufOwner.commands[bufOwner.commandPos++]=h2;
		bufOwner.commands[bufOwner.commandPos++]=bufOwner.depth;
		bufOwner.commands[bufOwner.commandPos++]=w2;
		bufOwner.commands[bufOwner.commandPos++]=h2;
		bufOwner.commands[bufOwner.commandPos++]=bufOwner.depth;
		bufOwner.commands[bufOwner.commandPos++]=w2;
		bufOwner.commands[bufOwner.commandPos++]=y;
		bufOwner.commands[bufOwner.commandPos++]=bufOwner.depth;
		bufOwner.commands[bufOwner.commandPos++]=color;
		bufOwner.commandCount++;
		// Each rectangle is written 8 below the previous one, starting from 4096 after a flush, so
		// the first sits at 4096 and the second at 4088.
		bufOwner.depth-=8;
	}

	/**
	// 方法: setArgs
	*/
	public void setArgs(Object[] args)
	{
		pending=args;
	}

	/**
	// 方法: attachGraphics
	*/
	public void attachGraphics()
	{
		Owner bufOwner=buffer;
		// Host slot 0 must hold a Graphics3D when this runs, or the cast fails.
		Object data=host.getValue(0);
		bufOwner.graphics=(Graphics3D)data;
	}

	/**
	// 方法: flushBuffer
	*/
	public void flushBuffer()
	{
		Owner bufOwner=buffer;
		Object[] args=pending;
		// Queued commands are submitted with the current arguments before the device flush.
		bufOwner.flush(args);
		// A depth still at 4096 means nothing moved it since the last reset, so the device flush
		// is skipped.
		if(bufOwner.depth!=4096)
		{
			int tries=0;
			// Up to five attempts; each RuntimeException triggers garbage collection and a 10 ms
			// pause, and after the fifth failure the loop ends without rethrowing.
			while(tries<5)
			{
				try
				{
					bufOwner.graphics.flush();
					break;
				}
				catch(RuntimeException e)
				{
					System.gc();
					RandomUtil.sleep(10L);
					tries++;
				}
			}
		}
		// Resets per-frame state: depth back to 4096, texture slots 0 to 6 emptied and arguments
		// cleared, so the next flush passes null unless usePalette is called again.
		bufOwner.depth=4096;
		for(int i=6;i>=0;i--)
		{
			bufOwner.textures[i]=null;
		}
		pending=null;
	}

	public void begin()
	{
		attachGraphics();
	}

	public void usePalette(Object[] args)
	{
		setArgs(args);
	}

	public void flush()
	{
		flushBuffer();
	}

	/**
	 * 方法: setClip
	 */
	public void setClip(int x,int y,int w,int h,int mode)
	{
		Owner bufOwner=buffer;
		// Both copies are written so drawClipped, which reads its own clipRect and clipMode,
		// agrees with the buffer.
		bufOwner.clipRect[0]=x;
		bufOwner.clipRect[1]=y;
		bufOwner.clipRect[2]=w;
		bufOwner.clipRect[3]=h;
		bufOwner.clipMode=mode;
		clipRect[0]=x;
		clipRect[1]=y;
		clipRect[2]=w;
		clipRect[3]=h;
		clipMode=mode;
	}

	/**
	// 方法: resetClip
	*/
	public void resetClip()
	{
		Owner bufOwner=buffer;
		// Only the mode is reset; the stored rectangle keeps its values.
		bufOwner.clipMode=0;
		clipMode=0;
	}

	/**
	// 构造函数
	*/
	ScreenRenderer(SceneBase scene)
	{
		host=scene;
		// Each renderer owns its own buffer; the clip rectangle starts at zeros with clipping off.
		buffer=new Owner();
		indices=new int[4];
		clipRect=new int[4];
		clipMode=0;
	}

	/**
	// 方法: clampAlign
	注释：将对齐方式限制在 32／64／96 的有效取值，否则回退为 0
	*/
	static int clampAlign(int align)
	{
		// Any other value, such as 48 or 128, returns 0.
		switch (align)
		{
			case 32:
				return 32;
			case 64:
				return 64;
			case 96:
				return 96;
			default:
				return 0;
		}
	}

	/**
	// 方法: readShortBE
	注释：大端序 short
	*/
	public static int readShortBE(byte[] bytes,int offset)
	{
		// The high byte keeps its sign, giving -32768 to 32767; bytes 0xFF, 0x10 give -240, and
		// offset+1 must be in range.
		return (bytes[offset]<<8)+(bytes[offset+1]&0xff);
	}

	/**
	// 方法: readUnsignedShortBE
	注释：无符号 short
	*/
	public static int readUnsignedShortBE(byte[] bytes,int offset)
	{
		// Both bytes are masked, so the same 0xFF, 0x10 give 65296.
		return ((bytes[offset]&0xff)<<8)+(bytes[offset+1]&0xff);
	}

	/**
	// 方法: readShortLE
	注释：小端序 short，第三个参数被忽略
	*/
	public static int readShortLE(byte[] bytes,int offset,boolean ignored)
	{
		// Low byte first and both masked, so the result is 0 to 65535; bytes 0x10, 0xFF give
		// 65296.
		return ((bytes[offset+1]&0xff)<<8)+(bytes[offset]&0xff);
	}

	/**
	// 方法: readUInt24BE
	注释：无符号 24 位整数
	*/
	public static int readUInt24BE(byte[] bytes,int offset)
	{
		// Three bytes, most significant first, giving 0 to 16777215.
		return ((bytes[offset]&0xff)<<16)+((bytes[offset+1]&0xff)<<8)+(bytes[offset+2]&0xff);
	}

	/**
	// 方法: readIntBE
	注释：大端序 int
	*/
	public static int readIntBE(byte[] bytes,int offset)
	{
		// The unmasked first byte works because shifting by 24 drops its sign-extension bits, so
		// the result spans the full int range.
		return (bytes[offset]<<24)+((bytes[offset+1]&0xff)<<16)+((bytes[offset+2]&0xff)<<8)+(bytes[offset+3]&0xff);
	}

	/**
	 * Leaves host, buffer and the arrays null.
	 */
	private ScreenRenderer()
	{
	}
}
