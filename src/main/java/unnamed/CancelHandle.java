package unnamed;

/** A wait screen that Log tracks until the task behind it is released. */
final class CancelHandle {
  final WaitScreen screen;

  CancelHandle(WaitScreen screen) {
    this.screen = screen;
  }
}
