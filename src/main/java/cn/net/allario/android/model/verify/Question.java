/*
 * A verify question with its text, hint, entered value, chosen Answer and selected flag; both
 * constructors leave value empty, answer null and selected false.
 */
package cn.net.allario.android.model.verify;

public final class Question {
	public boolean selected;
	private String question;
	public String hint, value;
	public Answer answer;

	public Question() {
		super();
		this.question = "";
		this.hint = "";
		this.value = "";
		this.answer = null;
		this.selected = false;
	}

	public Question(String question, String hint) {
		super();
		this.question = question;
		this.hint = hint;
		this.value = "";
		this.answer = null;
		this.selected = false;
	}
}
