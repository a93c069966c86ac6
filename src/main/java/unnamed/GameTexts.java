package unnamed;

/**
 * Holds the fixed English texts of the game as static string arrays; the class is abstract and is
 * never meant to be instantiated. Several arrays are read by shared index, so their order has to
 * stay in step. countryNames, countryKeys and countryCodes each hold 30 entries for the same
 * countries in the same order: index 2 is "Czech Rep.", "czechrepublic" and "CZE". An entry added
 * to one of them needs an entry at the same index in the other two. shortCountryNames repeats the
 * first five countryNames in the same order. helpTitles and helpTexts pair by index, and each
 * holds two entries. The first help text is several literals joined with + into one string, so it
 * does not add elements. The trailing comma in helpTexts and in countryCodes adds no empty element
 * either. The rows of seasonRulesText have different lengths (7 and 5 lines). Code reading them
 * must use each row's own length.
 */
public abstract class GameTexts extends TextBase {
	/**
	 * The help menu item titles
	 */
	public static final String[] helpTitles = {"Rules", "Controls"};

	/**
	 * The help text
	 */
	public static final String[] helpTexts = {
		"Time length\nThe game lasts 3 to 15 minutes played in thirds of each 1, 3 or 5 minute. When the game is stopped the time is stopped too. If the game is even at the end of the normal time an overtime of five minutes is granted. If a goal is shot in the overtime the game ends right away. During the play offs the overtime is 2 minutes.For game purposes we offer thirds of 5, 3 and 1 minute. Overtime is set to 2 minutes or shootout. If a team is in the attack third within 25 pixels to the goal the game will continue another 5 seconds.\n\n" +

		"Points\nThe winner of a match gets two points. If the game is even each team gets one point. During the play offs the team which wins after the overtime receives an additional point.\n\n" +

		"Teams\nThe teams have 6 players. 2 defence, 3 offence and a goalie. At a time 5 players are in the field (plus the goalie). Each player has individual stats and a name that can be changed.\n\n"+

		"Start\nThe game starts with a Bully (Face Off) in the middle of the field. Two players are inside the middle circle and fight for the bully.\n\n"+

		"2 Lines\nIf set in the options: The puck must not pass the two blue and two red lines otherwise the game is called off due to the 2 Line Pass rule no matter which team is first at the puck.\n\n"+

		"Time Out\nOnce per game the player can take a time out and change the strategy once per game.\n\n" +

		"Icing\nIf no team has less players that the other team and the puck is shot from the defending third into the attacking third and a rival player gets the puck first, the game is called off for a bully in the own teams third, because of icing.\n\n" +

		"Offside\nAt the time when the puck gets into the attacking third no player of the attacking team must be inside the attacking third with both feet. If so, the game is called of due to Offside.\n\n" +

		"Penalty shot\nA penalty shot is granted when an attacking player is alone in front of the goal and gets fouled. For the penalty shot both teams have to be in the defence third at the board and only one player starts to run at the rival goal. The player must not stop or fake a shot.",

		"Use [1], [4] and [7] for moving left,\nuse [3], [6] and [9] for moving right,\npress [2] and [8] for moving up and down,\npress [0] to pass,\n[5] to shoot or tackle,\n[#] to do a body check,\n[*] to change the active player or player for pass and the right soft-button for pause and exit.",
	};

	/**
	 * The labels for the "next match" dialog
	 */
	public static final String[] nextMatchLabels = {"Next", "Match"};
	
	/**
	 * The labels for the "quick match" dialog
	 */
	public static final String[] quickMatchLabels = {"Quick Match", "Set Up"};
	
	/**
	 * The labels for the "season match" dialog
	 */
	public static final String[] seasonMatchLabels = {"Season Match", "Set Up"};
	
	/**
	 * The labels for the "playoff match" dialog
	 */
	public static final String[] playoffsMatchLabels = {"Playoffs Match", "Set Up"};

	/**
	 * The header labels for the statistics screen
	 */
	public static final String[] statHeaders = {"GOALS", "TIME", "SHOTS", "PASSES", "PENALTY TIME"};

	/**
	 * The violation names
	 */
	public static final String[] violationNames = {"2 Line Pass", "Icing", "Offside"};

	/**
	 * The labels for the first season phase
	 */
	public static final String[] firstPhaseLabels = {"First phase", "of the season"};

	/**
	 * The labels for the second season phase
	 */
	public static final String[] secondPhaseLabels = {"Second phase", "of the season"};

	/**
	 * The labels for the third season phase
	 */
	public static final String[] thirdPhaseLabels = {"Third phase", "of the season"};

	/**
	 * The labels for the reset statistics dialog
	 */
	public static final String[] resetStatsLabels = {"Reset all team", "statistics?", "Press [3] to reset"};

	/**
	 * The labels for the shot choice
	 */
	public static final String[] shotChoiceLabels = {"Choose side", "and distance", "of the shot"};

	/**
	 * Names of the five top hockey countries
	 */
	public static final String[] shortCountryNames = {"Canada", "Sweden", "Czech Rep.", "Finland", "Slovakia"};
	
	/**
	 * The country names in English
	 */
	public static final String[] countryNames = {"Canada", "Sweden", "Czech Rep.", "Finland", "Slovakia",
		"Russia", "USA", "Germany", "Switzerland", "Latvia", "Ukraine", "Austria", "Belarus", "Denmark", "Japan",
		"Italy", "France", "Poland", "Norway", "Kazakhstan", "Hungary", "Gr. Britain", "Estonia", "Romania",
		"China", "Spain", "Ireland", "Korea", "Indonesia", "Holland"};

	/**
	 * The country key names in English
	 */
	public static final String[] countryKeys = {"canada", "sweden", "czechrepublic", "finland", "slovakia",
		"russia", "usa", "germany", "switzerland", "latvia", "ukraine", "austria", "belarus", "denmark", "japan",
		"italy", "france", "poland", "norway", "kazakhstan", "hungary", "greatbritain", "estonia", "romania",
		"china", "spain", "ireland", "korea", "indonesia", "holland"};

	/**
	 * The country codes
	 */
	public static final String[] countryCodes = {"CAN", "SWE", "CZE", "FIN", "SVK", "RUS", "USA",
		"GER", "SUI", "LAT", "UKR", "AUT", "BLR", "DEN", "JPN", "ITA", "FRA", "POL", "NOR", "KAZ",
		"HUN", "GBR", "EST", "ROM", "CHN", "ESP", "IRL", "KOR", "INA", "NED",};

	/**
	 * The labels when a player is out on penalty time
	 */
	public static final String[] playerOutLabels = {"Player ", "is out for 2:00"};

	/**
	 * The season rules help texts
	 */
	public static final String[][] seasonRulesText = {
		{"Play twice", "against each team.", "In the complete table", "improve your position",
			"by playing against the", "three teams above", "and below once."},
		{"", "To make it to", "the playoffs you", "need to make it", "to the top eight."},
	};

	/**
	 * The season hint labels
	 */
	public static final String[] seasonHintLabels = {"Play against", "the three teams", "above and below once"};

	/**
	 * The playoff rules help text
	 */
	public static final String[] playoffRulesText = {"", "Win all games in", "your division to",
		"make it to the finals.", "Loose one game and", "you are out."};

	/**
	 * The warning label for the playoffs reset
	 */
	public static final String[] playoffResetWarning = {"Current Playoffs", "will be lost!", " ", "Are you sure?"};

	/**
	 * The names of the playoff rounds
	 */
	public static final String[] playoffRoundNames = {"Match 1", "Match 2", "Semi-Finals", "Final"};

	/**
	 * The warning label for the season reset
	 */
	public static final String[] seasonResetWarning = {"Current Season", "will be lost!", " ", "Are you sure?"};

	/**
	 * The season ends labels
	 */
	public static final String[] seasonEndLabels = {"You have finished", "the Season", "on place"};
	
	/**
	 * The delete game warning
	 */
	public static final String[] deleteGameWarning = {"Are you sure?", "You will lose", "the game data", "for this match."};
}
