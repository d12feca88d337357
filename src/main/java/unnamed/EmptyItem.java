package unnamed;

/** An item that shows nothing and takes no focus: the first row of a CollapsibleGroupList. */
final class EmptyItem extends Component {
}
