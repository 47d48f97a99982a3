/*
 * Abstract base for annotation processors that declares the debug and verify options. It gives
 * subclasses a synchronized message list, which is safe for concurrent appends, and a TreeMultimap
 * that keeps keys and values sorted and drops duplicate key–value pairs.
 */
package processing;

import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.SupportedOptions;

@SupportedOptions(value = {"debug", "verify"})
public abstract class ProcessorState extends AbstractProcessor {

  public final List<String> messages;
  public final SortedSetMultimap<String, String> pairs;

  public ProcessorState() {
    messages = Collections.synchronizedList(new ArrayList<String>());
    pairs = TreeMultimap.create();
  }
}
