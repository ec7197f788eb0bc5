/*
 * Contract for showing and hiding a loading indicator, optionally with text.
 */
package se.sr.sport.view.actionbar;

public interface ILoadingDialog {
	void show();
	void show(String text);
	void hide();
}
