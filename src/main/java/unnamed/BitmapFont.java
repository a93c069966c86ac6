/*
 * Draws text either from a sprite sheet of fixed-width glyphs or, for style 10, with the device
 * font. charToGlyph turns a character into a frame index of the sheet. textWidth adds 4 pixels for
 * each known glyph and 3 for any other character, and drawText uses that width to shift x for
 * centre or right alignment before painting each glyph. charToGlyph never reads its style
 * argument.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BitmapFont
{
	public static final byte[] ROW_OFFSETS =
	{
		0, 26, 52, 78
	};
	/**
	 * Frames are 4 by 6 pixels; if the image fails to load this stays null and drawText's catch
	 * handles each paint attempt.
	 */
	public Sprite fontSprite;

	public BitmapFont()
	{
		try
		{
			fontSprite = new Sprite(Image.createImage("/images/menu/font.png"), 4, 6);
		}
		catch ( Exception ex )
		{
			System.out.println( ex );
		}
	}

	// Returns the sprite frame for a character, or -1 if the font has no glyph for it
	public int charToGlyph( char c, byte style )
	{
		// Upper-case letters take frames 0-25, lower-case 26-51 and digits 67-76; some accented
		// capitals reuse a plain letter's frame, such as Ä with A and Ö with O.
		int i = -1;
		if ( c >= 'A' && c <= 'Z' )
		{
			i = c - 'A';
		}
		else if ( c >= 'a' && c <= 'z' )
		{
			i = 26 + ( c - 'a' );
		}
		else if ( c >= '0' && c <= '9' )
		{
			i = 67 + ( c - '0' );
		}
		else
			switch ( c )
			{
				case '?':
					i = 82;
					break;
				case '!':
					i = 52;
					break;
				case '.':
					i = 65;
					break;
				case '#':
				case '*':
					i = 61;
					break;
				case ',':
					i = 63;
					break;
				case ':':
					i = 77;
					break;
				case '<':
					i = 79;
					break;
				case '=':
					i = 80;
					break;
				case '>':
					i = 81;
					break;
				case '@':
					i = 83;
					break;
				case '[':
					i = 59;
					break;
				case ']':
					i = 60;
					break;
				case '\u00DF':
					i = 99;
					break;
				case '\u00A1':
					i = 97;
					break;
				case '\u00BF':
					i = 98;
					break;
				case '\u00C4':
					i = 0;
					break;
				case '\u00DC':
					i = 20;
					break;
				case '\u00D6':
					i = 14;
					break;
				case '\u00C9':
					i = 4;
					break;
				case '\u00C8':
					i = 4;
					break;
				case '\u00C0':
					i = 0;
					break;
				case '\u00E4':
					i = 84;
					break;
				case '\u00F6':
					i = 86;
					break;
				case '\u00FC':
					i = 85;
					break;
				case '\u00ED':
					i = 95;
					break;
				case '\u00FB':
					i = 102;
					break;
				case '\u00FA':
					i = 93;
					break;
				case '\u00F1':
					i = 100;
					break;
				case '\u00E9':
					i = 94;
					break;
				case '\u00F4':
					i = 103;
					break;
				case '\u00EA':
					i = 101;
					break;
				case '\u00F3':
					i = 96;
					break;
				case '\u00E1':
					i = 92;
					break;
				case '\u00E0':
					i = 88;
					break;
				case '\u00E8':
					i = 90;
					break;
				case '\u00EB':
					i = 87;
					break;
				case '\u00EC':
					i = 91;
					break;
				case '\u00F9':
					i = 89;
			}
		return i;
	}

	public int textWidth( byte style, String string )
	{
		// Worked example: "Hi!" measures 12, and "a b" measures 11 because the space has no glyph.
		int i = 0;
		for ( int j = 0; j < string.length(); j++ )
		{
			i += ( charToGlyph( string.charAt( j ), style ) >= 0 ) ? 4 : 3;
		}
		return i;
	}

	public void drawText( final Graphics g, byte style, String text, int x, int y, byte align )
	{
		// Style 10 draws with the device font instead of the sprite; align picks left, centre or
		// right anchoring, and any other align draws nothing.
		if ( style == 10 )
		{
			g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
			switch ( align )
			{
				case 0:
					g.drawString( text, x, y, Graphics.TOP | Graphics.LEFT );
					break;

				case 1:
					g.drawString( text, x, y, Graphics.TOP | Graphics.HCENTER );
					break;

				case 2:
					g.drawString( text, x, y, Graphics.TOP | Graphics.RIGHT );
					break;
			}
		}
		else
		{
			switch ( align )
			{
				case 1:
					// Centring shifts left by half the width, so "Hi!" at x 60 starts at 54.
					x -= textWidth( style, text ) / 2;
					break;

				case 2:
					x -= textWidth( style, text );
					break;
			}
			for ( int i = 0; i < text.length(); i++ )
			{
				int dw = 0;
				final char c = text.charAt( i );
				final int glyph = charToGlyph( c, style );
				if ( glyph >= 0 )
				{
					dw = 4;
					try
					{
						fontSprite.setFrame( glyph );
						fontSprite.setPosition( x, y );
						fontSprite.paint( g );
					}
					catch ( Exception ex )
					{
						ex.printStackTrace();
					}
				}
				else
				{
					// Characters without a glyph only advance the cursor
					dw = 3;
				}
				x += dw;
			}
		}
	}
}
