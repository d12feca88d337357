package unnamed;

import java.util.TimerTask;

/** While the text box to write a message is up, its title tells how many characters are left. */
final class RefreshTask extends TimerTask {
  private final ChatInputBox box;

  RefreshTask(ChatInputBox box) {
    this.box = box;
  }

  public void run() {
    box.setTitle(ChatInputBox.getTitle(box) + " (" + (box.getMaxSize() - box.size()) + ")");
  }
}
