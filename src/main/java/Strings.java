/**
 * Holds the game's display texts, the record store name and a separator as public static fields.
 * They stay null until initStrings assigns them, so initStrings has to run before any other class
 * reads a field. ScoreStore uses recordStoreName to open its store, and InstructionsForm shows
 * instructionsText. Every value is a plain English literal set in one place, so changing a text
 * means editing only initStrings. Renaming the store makes ScoreStore open a different, empty
 * store, which loadScore reads as score 0.
 */
public final class Strings
{
 public static String 	titleGame; 
  
 public static String 	labelContinue,
						labelQuit,
						labelInstructions,
						labelBestScore,
						labelBattle,
						labelTournament,
						labelBack;
						
 public static String   battleIntro,				    
					    msgPoorScore,
					    msgLowScore,
					    msgGoodScore,
					    msgCrazyScore,
					    msgImpressed,
					    msgTryAgain,
					    msgNotBad,
					    msgImproveStrategy,
					    msgGreatFun,
					    msgStrikingHard;

 public static String           labelRound;
 public static String   tournamentIntro,                
                        msgRoundCleared,
                        msgTeamCleared,
                        msgFansCrazy,
                        msgGettingSerious,
                        msgFunOver,
                        msgShowSkills,
                        msgSuper,
                        msgUnbelievable,
                        msgWellDone,
                        msgGoodSuccess;
 public static String   recordStoreName,
                        separator,
                        instructionsText;

 public static void initStrings()
 {
  recordStoreName = "StoneAgeBattle";

  separator           = ":   ";

  titleGame           = "Game";
  labelContinue       = "Continue";
  labelQuit           = "Quit";
  labelInstructions   = "Instructions";
  labelBestScore      = "Best score:";
  labelBattle         = "Battle";
  labelTournament     = "Tournament"; 
  labelBack           = "Back";

  labelRound          = "Round ";

  battleIntro            = "Conquer as many opponents as possible with 3 players. " +
						   "By # or * you change the active player, 5 starts the game!";
  msgPoorScore           = "Mhhh... this was not really splendid! Try it again at once!";
  msgLowScore            = "You will become a real fighter - Keep practising!"; 
  msgGoodScore           = "Super - next time you will certainly gain even more points!"; 
  msgCrazyScore          = "Craaazy! Your fighting skills - where did you learn that?"; 
  msgImpressed           = "Wow - I'm deeply impressed!"; 
  msgTryAgain            = "You can surely do better, can't you? - Try it again at once!"; 
  msgNotBad              = "This was not at all bad..., but you can do much better!";
  msgImproveStrategy     = "You should improve your strategy a little!"; 
  msgGreatFun            = "This was great fun - Once again!";
  msgStrikingHard        = "You are really striking hard!";

  tournamentIntro            = "Two teams, each one consisting of 6 players, " +
							   "are fighting against each other. You will reach the next round, " +
                               "when you have conquered all opponents. " +
                               "# or * changes the active player, 5 starts the game!";   
  msgRoundCleared        = "This was not yet difficult! - Now let's see if " +
                           "you can stand up against this team!";
  msgTeamCleared         = "Well done! - But now it's getting fascinating...";
  msgFansCrazy           = "Wow - Your fans are crazy!";
  msgGettingSerious      = "Now it's getting serious!";
  msgFunOver             = "Fun is over...";
  msgShowSkills          = "Now you can show your real skills!";
  msgSuper               = "SUPER! - I'm at a loss for words...";
  msgUnbelievable        = "This is unbelievable - My compliments!";
  msgWellDone            = "Really well done!";
  msgGoodSuccess         = "Good success - fighter!";

  instructionsText = "FIRE (5) = Shoot\n"
					+"UP (2) = Go to the top\n"
					+"DOWN (8) =Go to the bottom\n"
					+"LEFT (4) = Go to the left\n"
					+"RIGHT (6) = Go to the right\n"
					+"* or  # = change active player\n"
 					+"\nIf all your players have been hit, you have to press  * or # to activate another player. " 
 					+"It takes 4 hits to conquer a player or opponent.\n"
 					+"\nBattle:\nIn the Battle Mode you are fighting with a total of 3 players against "
 					+ "as many opponents as you can beat. You will get 5 points for a hit and 50 "
 					+"points for a conquered opponent.\n"
 					+"\nTournament:\nIn the Tournament Mode you are fighting with 6 players per round "
 					+"against an opposing team. The round is finished when you have beaten all 6 opponents. "
 					+"At the top, on the right the number of opponents is indicated. At the bottom, on the left, "
 					+"you find the number of your players.";
                    
 }
}
