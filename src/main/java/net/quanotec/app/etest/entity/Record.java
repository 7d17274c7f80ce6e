package net.quanotec.app.etest.entity;

/**
 * The answer chosen for a subject, whether it is right and whether the subject is flagged.
 */
public class Record {

	private String answer;
	private boolean correct;
	private boolean flag;
	private Subject subject;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}
}
