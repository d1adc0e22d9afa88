/*
 * ORMLite row holding one subround's puzzle: a main question, a description, six question strings
 * and six answer strings. getQuestionAnswerPairs zips these into ordered pairs.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import android.util.Pair;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class Question {

	@DatabaseField(id = true)
	public int id;

	/**
	 * Foreign key to the subround without auto-refresh, so only its id is filled on load.
	 */
	@DatabaseField(foreign = true)
	protected SubRound game;

	@DatabaseField
	public String question1;

	@DatabaseField
	public String question2;

	@DatabaseField
	public String question3;

	@DatabaseField
	public String question4;

	@DatabaseField
	public String question5;

	@DatabaseField
	public String question6;


	@DatabaseField
	public String mainquestion;

	@DatabaseField
	public String description;


	@DatabaseField
	public String answer1;

	@DatabaseField
	public String answer2;

	@DatabaseField
	public String answer3;

	@DatabaseField
	public String answer4;

	@DatabaseField
	public String answer5;

	@DatabaseField
	public String answer6;


	/**
	 * Pair n joins questionN with answerN, in the same 1-to-6 order as Play's question slots. Null
	 * strings are kept, so the list always has six pairs.
	 */
	public List<Pair<String,String>> getQuestionAnswerPairs() {

		List<Pair<String,String>> questionAnswerList = new ArrayList<Pair<String,String>>();

		questionAnswerList.add(new Pair<String, String>(question1, answer1));
		questionAnswerList.add(new Pair<String, String>(question2, answer2));
		questionAnswerList.add(new Pair<String, String>(question3, answer3));
		questionAnswerList.add(new Pair<String, String>(question4, answer4));
		questionAnswerList.add(new Pair<String, String>(question5, answer5));
		questionAnswerList.add(new Pair<String, String>(question6, answer6));

		return questionAnswerList;
	}
}
