/*
 * One answer to a verify question with id, info text, answer and score; equality and hash depend
 * only on id, so answers with the same id match in sets and maps.
 */
package cn.net.allario.android.model.verify;

public final class Answer {
	public String id, info, answer;
	public int score;

	public Answer() {
		super();
		this.id = "";
		this.info = "";
		this.answer = "";
		this.score = 0;
	}

	@Override
	public final String toString() {
		return "id=" + id + ",info=" + info + ",answer=" + answer;
	}

	@Override
	public final boolean equals(Object another) {
		// Score, info and answer text play no part in the comparison.
		return another instanceof Answer && ((Answer) another).id.equals(id);
	}

	@Override
	public final int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
