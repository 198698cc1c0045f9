/*
 * Batches textured 2D sprites into one integer command list and draws it with a single
 * Graphics3D.drawCommandList call. drawQuad and drawScaledQuad first split unscaled, unrotated
 * sprites into power-of-two pieces, then apply flips, rotation and optional clipping. Each sprite
 * becomes a fixed-length run of words in commands, and its texture id is mapped to one of seven
 * per-batch slots. flush adds the end marker, turns slots into Texture objects, draws and resets
 * the batch; both draw methods call it themselves once 512 primitives are queued, the command
 * list has no room for the next primitive, or all seven slots hold other ids.
 */
import com.jblend.graphics.j3d.AffineTrans;
import com.jblend.graphics.j3d.Effect3D;
import com.jblend.graphics.j3d.FigureLayout;
import com.jblend.graphics.j3d.Graphics3D;
import com.jblend.graphics.j3d.Texture;
import com.jblend.graphics.j3d.Vector3D;

final class Owner {
	/**
	 * The constructor does not set this; flush draws through it, so it must be assigned before the
	 * first flush.
	 */
	Graphics3D graphics;
	final Texture[] textures;
	/**
	 * textureIds[i] is the id whose Texture goes in textures[i]; flush uses the id as an index
	 * into textureSources. Slots are handed out in order of first use and cleared only by flush.
	 */
	private final int[] textureIds;
	/**
	 * Index 0 holds a fixed leading word and primitives start at index 1. A drawScaledQuad
	 * primitive is 13 words, so 512 of them take 6656 words; with the leading word and the end
	 * marker, all 6658 entries are used.
	 */
	final int[] commands;
	int commandPos;
	int commandCount;
	private int textureCount;
	/**
	 * Every vertex of a primitive is written with this depth, and each queued primitive lowers it
	 * by 8. It starts at 4096, is 4088 after the first primitive, and flush does not restore it.
	 */
	int depth;
	private final FigureLayout layout;
	private final Effect3D effect;
	int clipMode;
	final int[] clipRect;
	/**
	 * Scratch state for drawQuad, allocated once. destPoints holds texture coordinates and
	 * quadPoints holds screen coordinates, both in the corner order top-left, top-right,
	 * bottom-right, bottom-left before any flip. Each call sets these fields before reading them.
	 */
	private IntPoint[] quadPoints;
	private IntPoint[] destPoints;
	private Vector3D[] vertexOffsets;
	private AffineTrans transform;
	private Vector3D tmpPoint;
	private boolean[] insideFlags;
	private IntPoint[] clipEdge;
	private IntPoint[] clipHits;
	private int[] outsideIndices;
	private Vector3D edgeA;
	private Vector3D edgeB;
	private IntPoint srcCenter;
	private IntPoint dstCenter;
	private Vector3D pivot;
	private Vector3D[] rotatedPoints;

	public Owner() {
		textures = new Texture[7];
		textureIds = new int[7];
		commands = new int[6658];
		commands[0] = -33554431;
		commandPos = 1;
		commandCount = 0;
		textureCount = 0;
		depth = 4096;
		layout = new FigureLayout(null, 4096, 4096, 0, 0);
		effect = new Effect3D(null, 0, true, null);
		clipRect = new int[4];
		clipMode = 0;
		quadPoints = new IntPoint[4];
		destPoints = new IntPoint[4];
		vertexOffsets = new Vector3D[4];
		rotatedPoints = new Vector3D[4];

		for ( int i = 0 ; i < 4 ; ++i ) {
			quadPoints[i] = new IntPoint( this );
			destPoints[i] = new IntPoint( this );
			vertexOffsets[i] = new Vector3D();
			rotatedPoints[i] = new Vector3D();
		}

		transform = new AffineTrans();
		tmpPoint = new Vector3D();
		insideFlags = new boolean[4];
		clipEdge = new IntPoint[2];
		clipEdge[0] = new IntPoint( this );
		clipEdge[1] = new IntPoint( this );
		clipHits = new IntPoint[4];
		clipHits[0] = new IntPoint( this );
		clipHits[1] = new IntPoint( this );
		clipHits[2] = new IntPoint( this );
		clipHits[3] = new IntPoint( this );
		outsideIndices = new int[2];
		edgeA = new Vector3D();
		edgeB = new Vector3D();
		srcCenter = new IntPoint( this );
		dstCenter = new IntPoint( this );
		pivot = new Vector3D();
	}

	/**
	 * Queues one triangle in 17 words: three screen vertices, each with the current depth, then
	 * three texture coordinates. drawQuad uses it for the pieces that clipping cuts away from the
	 * main quad.
	 */
	private void emitQuad(int textureId, int u0, int v0, int u1, int v1, int u2, int v2, int x0, int y0, int x1, int y1, int x2, int y2, int attributes) {
		int slot = -1;

		int i;
		// The texture id gets the first slot already holding it; otherwise it is appended as a new
		// slot.
		for ( i = 0 ; i < textureCount ; ++i ) {
			if ( textureIds[i] == textureId ) {
				slot = i;
				break;
			}
		}

		if ( slot == -1 ) {
			slot = textureCount;
			textureIds[textureCount++] = textureId;
		}

		commands[commandPos++] = -2046820352 | slot;
		commands[commandPos++] = 50343960 | attributes | 65536;
		commands[commandPos++] = x0;
		commands[commandPos++] = y0;
		commands[commandPos++] = depth;
		commands[commandPos++] = x1;
		commands[commandPos++] = y1;
		commands[commandPos++] = depth;
		commands[commandPos++] = x2;
		commands[commandPos++] = y2;
		commands[commandPos++] = depth;
		commands[commandPos++] = u0;
		commands[commandPos++] = v0;
		commands[commandPos++] = u1;
		commands[commandPos++] = v1;
		commands[commandPos++] = u2;
		commands[commandPos++] = v2;
		++commandCount;
		depth -= 8;
	}

	/**
	 * Maps the screen rectangle x, y, width, height onto the texture rectangle u, v, uWidth,
	 * vHeight. Bit 2 of flip mirrors horizontally and bit 1 vertically, and angle rotates the
	 * screen corners. The result is one 22-word primitive, which clipping or splitting may precede
	 * with extra primitives.
	 */
	public final void drawQuad(Object[] textureSources, int textureId, int u, int v, int uWidth, int vHeight, int x, int y, int width, int height, int angle, int flip, int attributes) {
		int split;
		if ( angle == 0 && attributes == 0 ) {
			// draw the part beyond the largest power of two separately
			if ( uWidth == width && (uWidth & uWidth - 1) != 0 ) {
				// Clears the lowest set bit until only one bit remains, which leaves the largest
				// power of two not above the start value: 48 (binary 110000) becomes 32.
				while ( ( ( uWidth &= uWidth - 1 ) & uWidth - 1 ) != 0 ) {
					;
				}

				// With width 48 the piece is 32 and split is 16. The recursive call draws texels
				// u+16 to u+48 at x+16, and this call goes on to draw texels u to u+32 at x. The
				// two pieces overlap by 16 and together cover all 48 columns.
				split = width - uWidth;
				if ( (flip & 2) == 0 ) {
					this.drawQuad( textureSources, textureId, u + split, v, uWidth, vHeight, x + split, y, uWidth, height, angle, flip, attributes );
				} else {
					this.drawQuad( textureSources, textureId, u + split, v, uWidth, vHeight, x, y, uWidth, height, angle, flip, attributes );
					x += split;
				}

				width = uWidth;
			}

			if ( vHeight == height && (vHeight & vHeight - 1) != 0 ) {
				while ( ( ( vHeight &= vHeight - 1 ) & vHeight - 1 ) != 0 ) {
					;
				}

				split = height - vHeight;
				if ( (flip & 1) == 0 ) {
					this.drawQuad( textureSources, textureId, u, v + split, uWidth, vHeight, x, y + split, width, vHeight, angle, flip, attributes );
				} else {
					this.drawQuad( textureSources, textureId, u, v + split, uWidth, vHeight, x, y, width, vHeight, angle, flip, attributes );
					y += split;
				}

				height = vHeight;
			}
		}

		if ( commandCount >= 512 || commandPos + 40 > commands.length || textureCount == textureIds.length && this.slotOf( textureId ) == -1 ) {
			this.flush( textureSources );
		}

		// Flipping moves the start to the far edge and negates the extent. For example, u=10 and
		// uWidth=16 become u=26 and uWidth=-16, so the corners read texels from 26 down to 10.
		if ( (flip & 2) != 0 ) {
			u += uWidth;
			uWidth = -uWidth;
		}

		if ( (flip & 1) != 0 ) {
			v += vHeight;
			vHeight = -vHeight;
		}

		destPoints[0].set( u, v );
		destPoints[1].set( u + uWidth, v );
		destPoints[2].set( u + uWidth, v + vHeight );
		destPoints[3].set( u, v + vHeight );
		quadPoints[0].set( x, y );
		quadPoints[1].set( x + width, y );
		quadPoints[2].set( x + width, y + height );
		quadPoints[3].set( x, y + height );
		// Each screen corner is moved so the centre (width>>1, height>>1 from x, y) is at the
		// origin, rotated with rotationZ, and moved back. Texture coordinates are not rotated.
		if ( angle != 0 ) {
			int centerX = x + (width >> 1);
			int centerY = y + (height >> 1);
			this.transform.rotationZ( angle );

			for ( int i = 0 ; i < 4 ; ++i ) {
				this.tmpPoint.set( quadPoints[i].x - centerX, quadPoints[i].y - centerY, 0 );
				this.tmpPoint = this.transform.transPoint( this.tmpPoint );
				quadPoints[i].x = this.tmpPoint.x + centerX;
				quadPoints[i].y = this.tmpPoint.y + centerY;
			}
		}

		for ( int i = 0 ; i < 4 ; ++i ) {
			vertexOffsets[i].set( 0, 0, 0 );
			insideFlags[i] = false;
		}

		// Mode 1 clips only against the horizontal line y = clipRect[1], which runs from
		// clipRect[0] to clipRect[0]+clipRect[2]. A corner with y not less than that line counts
		// as inside. Hits are collected in edge order 0-1, 1-2, 2-3, 3-0.
		if ( clipMode == 1 ) {
			int insideCount = 0;
			int hitCount = 0;
			clipEdge[0].set( clipRect[0], clipRect[1] );
			clipEdge[1].set( clipRect[0] + clipRect[2], clipRect[1] );

			for ( int i = 0 ; i < 4 ; ++i ) {
				int next = (i + 1) % 4;
				if ( clipRect[1] <= quadPoints[i].y ) {
					++insideCount;
					insideFlags[i] = true;
				} else {
					insideFlags[i] = false;
				}

				// For an edge that strictly crosses the line, t is the fraction along the clip
				// edge where they meet. Example: clip from (0,10) to (100,10) and side from (20,0)
				// to (20,40) give numerator 20*40=800 and denominator 100*40=4000, so t=0.2 and
				// the hit is (20,10). A parallel side gives a zero denominator and no hit.
				if ( clipEdge[0].y > quadPoints[i].y && clipEdge[0].y < quadPoints[next].y || clipEdge[0].y < quadPoints[i].y && clipEdge[0].y > quadPoints[next].y ) {
					// intersection of the clip edge with the quad edge, in fixed point
					IntPoint start = clipEdge[0];
					IntPoint end = clipEdge[1];
					IntPoint from = quadPoints[i];
					IntPoint to = quadPoints[next];
					int edgeDx = end.x - start.x;
					int edgeDy = end.y - start.y;
					int sideDx = to.x - from.x;
					int sideDy = to.y - from.y;
					int offsetX = from.x - start.x;
					int offsetY = from.y - start.y;
					int denominator = edgeDx * sideDy - edgeDy * sideDx;
					int numerator = offsetX * sideDy - offsetY * sideDx;
					if ( denominator != 0 ) {
						int t = FixedPoint.divide( FixedPoint.toFixed( numerator ), FixedPoint.toFixed( denominator ) );
						clipHits[hitCount].x = FixedPoint.toInt( FixedPoint.toFixed( start.x ) + FixedPoint.multiply( t, FixedPoint.toFixed( edgeDx ) ) );
						clipHits[hitCount].y = FixedPoint.toInt( FixedPoint.toFixed( start.y ) + FixedPoint.multiply( t, FixedPoint.toFixed( edgeDy ) ) );
						++hitCount;
					}
				} else if ( clipEdge[0].y == quadPoints[i].y ) {
					clipHits[hitCount].x = quadPoints[i].x;
					clipHits[hitCount].y = quadPoints[i].y;
					++hitCount;
				}
			}

			if ( insideCount == 0 ) {
				return;
			}

			// With one corner inside, the visible part is the triangle from that corner to both
			// hits. Its texture coordinates add the screen offsets, rotated back by -angle, to
			// that corner's texture coordinate, which assumes one texel per pixel. The method then
			// returns without queuing the quad.
			if ( insideCount == 1 ) {
				for ( int i = 0 ; i < 4 ; ++i ) {
					if ( insideFlags[i] ) {
						this.edgeA.set( clipHits[0].x - quadPoints[i].x, clipHits[0].y - quadPoints[i].y, 0 );
						this.edgeB.set( clipHits[1].x - quadPoints[i].x, clipHits[1].y - quadPoints[i].y, 0 );
						if ( angle != 0 ) {
							this.transform.rotationZ( -angle );
							this.edgeA = this.transform.transPoint( this.edgeA );
							this.edgeB = this.transform.transPoint( this.edgeB );
						}

						this.emitQuad( textureId, destPoints[i].x, destPoints[i].y, destPoints[i].x + this.edgeA.x, destPoints[i].y + this.edgeA.y, destPoints[i].x + this.edgeB.x, destPoints[i].y + this.edgeB.y, quadPoints[i].x, quadPoints[i].y, clipHits[0].x, clipHits[0].y, clipHits[1].x, clipHits[1].y, attributes );
						return;
					}
				}
			} else if ( insideCount == 2 ) {
				// With two corners inside, the two outside corners are moved onto the hits.
				// vertexOffsets records each move so the texture coordinates shift by the same
				// amount.
				int outsideCount = 0;

				for ( int i = 0 ; i < 4 ; ++i ) {
					if ( !insideFlags[i] ) {
						this.outsideIndices[outsideCount] = i;
						++outsideCount;
					}
				}

				// When corners 0 and 1 are outside, the hit on edge 1-2 arrives before the hit on
				// edge 3-0. Swapping them pairs hit 0 with corner 0 and hit 1 with corner 1.
				if ( this.outsideIndices[0] == 0 && this.outsideIndices[1] == 1 ) {
					IntPoint swap = clipHits[1];
					clipHits[1] = clipHits[0];
					clipHits[0] = swap;
				}

				vertexOffsets[this.outsideIndices[0]].x = clipHits[0].x - quadPoints[this.outsideIndices[0]].x;
				vertexOffsets[this.outsideIndices[0]].y = clipHits[0].y - quadPoints[this.outsideIndices[0]].y;
				quadPoints[this.outsideIndices[0]].copyFrom( clipHits[0] );
				vertexOffsets[this.outsideIndices[1]].x = clipHits[1].x - quadPoints[this.outsideIndices[1]].x;
				vertexOffsets[this.outsideIndices[1]].y = clipHits[1].y - quadPoints[this.outsideIndices[1]].y;
				quadPoints[this.outsideIndices[1]].copyFrom( clipHits[1] );
			} else if ( insideCount == 3 ) {
				if ( clipHits[0].x > clipHits[1].x ) {
					IntPoint swap = clipHits[1];
					clipHits[1] = clipHits[0];
					clipHits[0] = swap;
				}

				for ( int i = 0 ; i < 4 ; ++i ) {
					if ( !insideFlags[i] ) {
						IntPoint corner = quadPoints[( i + 1 ) % 4];
						vertexOffsets[i].x = clipHits[0].x - quadPoints[i].x;
						vertexOffsets[i].y = clipHits[0].y - quadPoints[i].y;
						quadPoints[i].copyFrom( clipHits[0] );
						this.edgeA.set( clipHits[0].x - corner.x, clipHits[0].y - corner.y, 0 );
						this.edgeB.set( clipHits[1].x - corner.x, clipHits[1].y - corner.y, 0 );
						if ( angle != 0 ) {
							this.transform.rotationZ( -angle );
							this.edgeA = this.transform.transPoint( this.edgeA );
							this.edgeB = this.transform.transPoint( this.edgeB );
						}

						this.emitQuad( textureId, destPoints[( i + 1 ) % 4].x, destPoints[( i + 1 ) % 4].y, destPoints[( i + 1 ) % 4].x + this.edgeA.x, destPoints[( i + 1 ) % 4].y + this.edgeA.y, destPoints[( i + 1 ) % 4].x + this.edgeB.x, destPoints[( i + 1 ) % 4].y + this.edgeB.y, corner.x, corner.y, clipHits[0].x, clipHits[0].y, clipHits[1].x, clipHits[1].y, attributes );
						break;
					}
				}
			}
		}

		// The offsets were measured in rotated screen space. Rotating them by -angle puts them
		// along the texture axes before they are added to destPoints.
		if ( angle != 0 ) {
			this.transform.rotationZ( -angle );

			for ( int i = 0 ; i < 4 ; ++i ) {
				vertexOffsets[i] = this.transform.transPoint( vertexOffsets[i] );
			}
		}

		// Mode 2 uses clipRect as the screen corners and derives texture coordinates for it. Each
		// clip corner, taken relative to the clip centre, is scaled by texture extent over screen
		// extent, rotated by -angle, placed around the texture centre and shifted back by pivot.
		// For example, uWidth 32 over width 64 gives scaleX 0.5 in fixed point.
		if ( clipMode == 2 ) {
			this.transform.rotationZ( -angle );
			int scaleX = FixedPoint.divide( FixedPoint.toFixed( uWidth ), FixedPoint.toFixed( width ) );
			int scaleY = FixedPoint.divide( FixedPoint.toFixed( vHeight ), FixedPoint.toFixed( height ) );
			quadPoints[0].set( clipRect[0], clipRect[1] );
			quadPoints[1].set( clipRect[0] + clipRect[2], clipRect[1] );
			quadPoints[2].set( clipRect[0] + clipRect[2], clipRect[1] + clipRect[3] );
			quadPoints[3].set( clipRect[0], clipRect[1] + clipRect[3] );
			this.srcCenter.set( quadPoints[2].x - quadPoints[0].x >> 1, quadPoints[2].y - quadPoints[0].y >> 1 );
			this.dstCenter.set( destPoints[2].x - destPoints[0].x >> 1, destPoints[2].y - destPoints[0].y >> 1 );
			this.pivot.set( FixedPoint.toInt( FixedPoint.multiply( FixedPoint.toFixed( x + (width >> 1) - ( quadPoints[0].x + this.srcCenter.x ) ), scaleX ) ), FixedPoint.toInt( FixedPoint.multiply( FixedPoint.toFixed( y + (height >> 1) - ( quadPoints[0].y + this.srcCenter.y ) ), scaleY ) ), 0 );
			this.pivot = this.transform.transPoint( this.pivot );

			for ( int i = 0 ; i < 4 ; ++i ) {
				this.rotatedPoints[i].set( FixedPoint.toInt( FixedPoint.multiply( FixedPoint.toFixed( quadPoints[i].x - clipRect[0] - this.srcCenter.x ), scaleX ) ), FixedPoint.toInt( FixedPoint.multiply( FixedPoint.toFixed( quadPoints[i].y - clipRect[1] - this.srcCenter.y ), scaleY ) ), 0 );
				this.rotatedPoints[i] = this.transform.transPoint( this.rotatedPoints[i] );
				this.rotatedPoints[i].x += this.dstCenter.x;
				this.rotatedPoints[i].y += this.dstCenter.y;
				this.rotatedPoints[i].x += destPoints[0].x;
				this.rotatedPoints[i].y += destPoints[0].y;
			}

			for ( int i = 0 ; i < 4 ; ++i ) {
				destPoints[i].x = this.rotatedPoints[i].x - this.pivot.x;
				destPoints[i].y = this.rotatedPoints[i].y - this.pivot.y;
			}
		}

		int slot = -1;

		for ( int i = 0 ; i < textureCount ; ++i ) {
			if ( textureIds[i] == textureId ) {
				slot = i;
				break;
			}
		}

		if ( slot == -1 ) {
			slot = textureCount;
			textureIds[textureCount++] = textureId;
		}

		// Writes 22 words: the slot header, flags with attributes, four screen corners each with
		// the current depth, then four texture coordinates with any clip offsets added.
		commands[commandPos++] = -2046820352 | slot;
		commands[commandPos++] = 67121176 | attributes | 65536;
		commands[commandPos++] = quadPoints[0].x;
		commands[commandPos++] = quadPoints[0].y;
		commands[commandPos++] = depth;
		commands[commandPos++] = quadPoints[1].x;
		commands[commandPos++] = quadPoints[1].y;
		commands[commandPos++] = depth;
		commands[commandPos++] = quadPoints[2].x;
		commands[commandPos++] = quadPoints[2].y;
		commands[commandPos++] = depth;
		commands[commandPos++] = quadPoints[3].x;
		commands[commandPos++] = quadPoints[3].y;
		commands[commandPos++] = depth;
		commands[commandPos++] = destPoints[0].x + vertexOffsets[0].x;
		commands[commandPos++] = destPoints[0].y + vertexOffsets[0].y;
		commands[commandPos++] = destPoints[1].x + vertexOffsets[1].x;
		commands[commandPos++] = destPoints[1].y + vertexOffsets[1].y;
		commands[commandPos++] = destPoints[2].x + vertexOffsets[2].x;
		commands[commandPos++] = destPoints[2].y + vertexOffsets[2].y;
		commands[commandPos++] = destPoints[3].x + vertexOffsets[3].x;
		commands[commandPos++] = destPoints[3].y + vertexOffsets[3].y;
		++commandCount;
		depth -= 8;
	}

	/**
	 * Queues one 13-word primitive that stores position, size and angle instead of corners.
	 * Unscaled, unrotated sprites without attributes are first split by recursion into square
	 * power-of-two pieces. A zero width or height queues nothing.
	 */
	public final void drawScaledQuad(Object[] textureSources, int textureId, int u, int v, int uWidth, int vHeight, int x, int y, int width, int height, int angle, int flip, int attributes) {
		if ( width != 0 && height != 0 ) {
			if ( angle == 0 && attributes == 0 && uWidth == width && vHeight == height ) {
				int split;
				// draw the part beyond the largest power of two separately
				if ( (uWidth & uWidth - 1) != 0 ) {
					while ( ( ( uWidth &= uWidth - 1 ) & uWidth - 1 ) != 0 ) {
						;
					}

					split = width - uWidth;
					if ( (flip & 2) == 0 ) {
						// Here the pieces shift by half the split in opposite directions. Width 48
						// gives split 16, so the piece reading texels from u+16 goes to x+8 and
						// this call's piece moves to x-8.
						this.drawScaledQuad( textureSources, textureId, u + split, v, uWidth, vHeight, x + (split >> 1), y, uWidth, height, angle, flip, attributes );
						x -= split >> 1;
					} else {
						this.drawScaledQuad( textureSources, textureId, u + split, v, uWidth, vHeight, x - (split >> 1), y, uWidth, height, angle, flip, attributes );
						x += split >> 1;
					}

					width = uWidth;
				}

				if ( (vHeight & vHeight - 1) != 0 ) {
					while ( ( ( vHeight &= vHeight - 1 ) & vHeight - 1 ) != 0 ) {
						;
					}

					split = height - vHeight;
					if ( (flip & 1) == 0 ) {
						this.drawScaledQuad( textureSources, textureId, u, v + split, uWidth, vHeight, x, y + (split >> 1), uWidth, vHeight, angle, flip, attributes );
						y -= split >> 1;
					} else {
						this.drawScaledQuad( textureSources, textureId, u, v + split, uWidth, vHeight, x, y - (split >> 1), uWidth, vHeight, angle, flip, attributes );
						y += split - (split >> 1);
					}

					height = vHeight;
				}

				// non-square sizes are drawn as a row or column of square tiles
				if ( width != height ) {
					// Example: width 64 and height 32 give start x-16 and two 32-by-32 tiles at
					// x-16 and x+16, which read texels u and u+32. Each tile is square with
					// matching texture size, so its call goes straight to queuing.
					if ( width > height ) {
						int start = x - ( width - height >> 1 );
						if ( (flip & 2) == 0 ) {
							for ( int offset = 0 ; offset < width ; offset += height ) {
								this.drawScaledQuad( textureSources, textureId, u + offset, v, vHeight, vHeight, start + offset, y, height, height, angle, flip, attributes );
							}
						} else {
							// When mirrored, the tile order reverses: in the example above, the
							// tile at x-16 reads texels u+32 and the tile at x+16 reads texels u.
							int flippedU = u + ( width - height );

							for ( int offset = 0 ; offset < width ; offset += height ) {
								this.drawScaledQuad( textureSources, textureId, flippedU - offset, v, vHeight, vHeight, start + offset, y, height, height, angle, flip, attributes );
							}
						}

						return;
					}

					int start = y - ( height - width >> 1 );
					if ( (flip & 1) == 0 ) {
						for ( int offset = 0 ; offset < height ; offset += width ) {
							this.drawScaledQuad( textureSources, textureId, u, v + offset, uWidth, uWidth, x, start + offset, width, width, angle, flip, attributes );
						}
					} else {
						int flippedV = v + ( height - width );

						for ( int offset = 0 ; offset < height ; offset += width ) {
							this.drawScaledQuad( textureSources, textureId, u, flippedV - offset, uWidth, uWidth, x, start + offset, width, width, angle, flip, attributes );
						}
					}

					return;
				}
			}

			if ( commandCount >= 512 || commandPos + 14 > commands.length || textureCount == textureIds.length && this.slotOf( textureId ) == -1 ) {
				this.flush( textureSources );
			}

			if ( (flip & 2) != 0 ) {
				u += uWidth;
				uWidth = -uWidth;
			}

			if ( (flip & 1) != 0 ) {
				v += vHeight;
				vHeight = -vHeight;
			}

			int slot = -1;

			for ( int i = 0 ; i < textureCount ; ++i ) {
				if ( textureIds[i] == textureId ) {
					slot = i;
					break;
				}
			}

			if ( slot == -1 ) {
				slot = textureCount;
				textureIds[textureCount++] = textureId;
			}

			// Writes 13 words: the slot header, flags, position, depth, size, angle, both texture
			// corners after flipping, and a final constant.
			commands[commandPos++] = -2046820352 | slot;
			commands[commandPos++] = 83898393 | attributes | 65536;
			commands[commandPos++] = x;
			commands[commandPos++] = y;
			commands[commandPos++] = depth;
			commands[commandPos++] = width;
			commands[commandPos++] = height;
			commands[commandPos++] = angle;
			commands[commandPos++] = u;
			commands[commandPos++] = v;
			commands[commandPos++] = u + uWidth;
			commands[commandPos++] = v + vHeight;
			commands[commandPos++] = 3;
			++commandCount;
			depth -= 8;
		}
	}

	private int slotOf(int textureId) {
		for ( int i = 0 ; i < textureCount ; ++i ) {
			if ( textureIds[i] == textureId ) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Draws everything queued since the last flush in one call and then starts an empty batch. An
	 * empty batch returns at once.
	 */
	void flush(Object[] textureSources) {
		if ( commandCount == 0 ) {
			return;
		}

		// Closes the list right after the last primitive. commandPos does not advance, so the next
		// batch writes over this word.
		commands[commandPos] = Integer.MIN_VALUE;
		if ( textureSources == null || textureCount == 0 ) {
			graphics.drawCommandList( (Texture) null, 0, 0, layout, effect, commands );
		} else {
			for ( int i = 0 ; i < textureCount ; ++i ) {
				if ( i < 7 ) {
					textures[i] = (Texture) textureSources[textureIds[i]];
				}
			}

			// unused slots repeat the first texture
			for ( int i = textureCount; i < 7; ++i ) {
				textures[i] = textures[0];
			}

			// A NullPointerException from drawing is ignored; the batch is still dropped because
			// the reset below runs.
			try {
				graphics.drawCommandList( textures, 0, 0, layout, effect, commands );
			} catch ( NullPointerException ignored ) {
				;
			}
		}

		commandPos = 1;
		commandCount = 0;
		textureCount = 0;
	}
}
