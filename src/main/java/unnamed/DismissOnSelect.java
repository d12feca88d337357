package unnamed;

// returns to the controller screen when its close item is chosen
final class DismissOnSelect extends MenuScreen {
  private final ChatWindow controller;
  
  DismissOnSelect(ChatWindow controller) {
    this.controller = controller;
  }

  /**
   * Only the controller's close item reacts: it hides this screen and shows the controller again.
   */
  public final void onItemAction(Container currentScreen, Component currentItem) {
    if (currentItem == controller.closeItem) {
      DisplayManager.getInstance().close(this);
      DisplayManager.getInstance().show(controller);
    }
  }
}
