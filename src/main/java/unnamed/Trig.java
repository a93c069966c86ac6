/*
 * Integer trigonometry by whole degrees, with results in thousandths, read from a 91-entry table.
 * sin and cos fold an angle in 0..360 onto 0..90 by symmetry, and rotateX and rotateY rotate a
 * point and divide by 1000 to return to plain units. Angles outside 0..360 index past the table.
 */
package unnamed;

public class Trig
{
	private static final int[] SIN_TABLE =
	{
		0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616,
				629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966,
				970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000
	};
	private static final int[] TAN_TABLE =
	{
		0, 17, 35, 52, 70, 87, 105, 123, 141, 158, 176, 194, 213, 231, 249, 268, 287, 306, 325, 344, 364, 384, 404, 424, 445, 466, 488, 510, 532, 554, 577, 601, 625, 649, 675, 700, 727, 754, 781, 810,
				839, 869, 900, 933, 966, 1000, 1036, 1072, 1111, 1150, 1192, 1235, 1280, 1327, 1376, 1428, 1483, 1540, 1600, 1664, 1732, 1804, 1881, 1963, 2050, 2145, 2246, 2356, 2475, 2605, 2747, 2904, 3078, 3271, 3487, 3732,
				4011, 4331, 4705, 5145, 5671, 6314, 7115, 8144, 9514, 11430, 14301, 19081, 28636, 57290
	};

	/**
	 * 120 reads entry 60, and 300 reads the negated entry 60.
	 */
	public static int sin( int degrees )
	{
		if ( degrees >= 0 && degrees <= 90 )
		{
			return SIN_TABLE[degrees];
		}
		if ( degrees > 90 && degrees <= 180 )
		{
			return SIN_TABLE[180 - degrees];
		}
		if ( degrees > 180 && degrees <= 270 )
		{
			return -SIN_TABLE[degrees - 180];
		}
		return -SIN_TABLE[360 - degrees];
	}

	/**
	 * cos reads the same table shifted by 90 degrees; 135 gives the negated entry 45.
	 */
	public static int cos( int degrees )
	{
		if ( degrees >= 0 && degrees <= 90 )
		{
			return SIN_TABLE[90 - degrees];
		}
		if ( degrees > 90 && degrees <= 180 )
		{
			return -SIN_TABLE[degrees - 90];
		}
		if ( degrees > 180 && degrees <= 270 )
		{
			return -SIN_TABLE[270 - degrees];
		}
		return SIN_TABLE[degrees - 270];
	}

	public static int rotateX( int x, int y, int degrees )
	{
		return ( x * cos( degrees ) - y * sin( degrees ) ) / 1000;
	}

	/**
	 * Each term is divided separately, so rounding can differ by one from rotateX. Rotating (1000,
	 * 0) by 90 gives x 0 and y 1000.
	 */
	public static int rotateY( int x, int y, int degrees )
	{
		return x * sin( degrees ) / 1000 + y * cos( degrees ) / 1000;
	}
}
