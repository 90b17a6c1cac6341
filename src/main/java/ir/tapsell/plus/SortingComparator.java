/*
 * Packs many unrelated orderings into one Comparator: the kind fixed at construction selects which
 * cast and comparison compare applies. Callers must pass elements of the type that kind expects,
 * or a ClassCastException follows. Among the kinds are scopes, byte arrays, strings, timestamps,
 * views, queued tasks, boxes, track candidates and weighted items. Kind 15 ranks groups of video
 * tracks by building comparators of kinds 18 and 19 on the fly, and SCOPE_ORDER is a shared
 * instance of kind 0.
 */
package ir.tapsell.plus;

import android.view.View;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortingComparator implements Comparator
{
    /**
     * Shared kind-0 instance for ordering Scope objects.
     */
    public static final SortingComparator SCOPE_ORDER = new SortingComparator(0);
    /**
     * Chooses the ordering; any value outside 0 to 20 falls to the weight ordering in default.
     */
    public final int kind;

    public SortingComparator(int kind)
    {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second)
    {
        ActiveCompareChain chain = CompareChain.ACTIVE;
        // result starts at 1, so cases 2, 11 and 13 return a positive value on paths that never
        // overwrite it.
        int result = 1;
        int negativeResult = -1;
        int tieResult = 0;
        switch (this.kind)
        {
            // Kinds 0 and 6 give identical orderings of Scope objects.
            case 0:
            {
                Scope scope = (Scope) first;
                Scope otherScope = (Scope) second;
                return scope.b.compareTo(otherScope.b);
            }
            case 1:
            {
                // Shorter arrays come first, and equal lengths tie whatever the contents; kind 9
                // is the same.
                byte[] bytes = (byte[]) first;
                byte[] otherBytes = (byte[]) second;
                return bytes.length - otherBytes.length;
            }
            case 2:
            {
                String text = (String) first;
                String otherText = (String) second;
                int length = text.length();
                int otherLength = otherText.length();
                // longer strings sort first
                if (length >= otherLength)
                {
                    // Example: "abc" against "ab" reaches -1, so "abc" sorts first, while "ab"
                    // against "abc" keeps the starting 1.
                    if (length == otherLength)
                    {
                        result = 0;
                    }
                    else
                    {
                        result = -1;
                    }
                }
                return result;
            }
            case 3:
                // Natural ordering; both arguments must be mutually Comparable.
                return ((Comparable) first).compareTo((Comparable) second);
            case 4:
            {
                TimestampedRecord record = (TimestampedRecord) first;
                // The second record's timestamp is compared to the first's, so newer records sort
                // first. For example, a first record at 200 and a second at 100 compares 100 with
                // 200 and returns -1.
                return Long.valueOf(((TimestampedRecord) second).timestamp).compareTo(Long.valueOf(record.timestamp));
            }
            case 5:
            {
                View view = (View) first;
                View otherView = (View) second;
                // Views with smaller top positions come first.
                return view.getTop() - otherView.getTop();
            }
            case 6:
            {
                Scope scope = (Scope) first;
                Scope otherScope = (Scope) second;
                return scope.b.compareTo(otherScope.b);
            }
            case 7:
            {
                PrioritizedEntry entry = (PrioritizedEntry) first;
                PrioritizedEntry otherEntry = (PrioritizedEntry) second;
                // Ascending by the priority of each entry's source.
                return Integer.compare(entry.source.priority, otherEntry.source.priority);
            }
            case 8:
            {
                TimedEvent event = (TimedEvent) first;
                TimedEvent otherEvent = (TimedEvent) second;
                // Ascending by timestamp, oldest first.
                return Long.compare(event.timestamp, otherEvent.timestamp);
            }
            case 9:
            {
                byte[] bytes = (byte[]) first;
                byte[] otherBytes = (byte[]) second;
                return bytes.length - otherBytes.length;
            }
            case 10:
            {
                QueuedTask task = (QueuedTask) first;
                QueuedTask otherTask = (QueuedTask) second;
                // Lower priority values come first; equal priorities fall back to the smaller
                // sequenceNumber.
                int priorityDifference = task.priority - otherTask.priority;
                return priorityDifference == 0 ? Long.compare(task.sequenceNumber, otherTask.sequenceNumber) : priorityDifference;
            }
            case 11:
            {
                // top edge, then left edge, then larger area first
                BoundingBox box = (BoundingBox) first;
                BoundingBox otherBox = (BoundingBox) second;
                // Example: with equal top and left edges, a box 10 wide and 5 tall (area 50)
                // against one 8 by 8 (area 64) passes neither area test. It keeps result 1 and so
                // sorts after the larger box.
                float top = box.top;
                float otherTop = otherBox.top;
                if (!(top < otherTop))
                {
                    if (!(top > otherTop))
                    {
                        float leftEdge = box.left;
                        float otherLeftEdge = otherBox.left;
                        if (!(leftEdge < otherLeftEdge))
                        {
                            if (!(leftEdge > otherLeftEdge))
                            {
                                float height = box.bottom - top;
                                float width = box.right - leftEdge;
                                float otherHeight = otherBox.bottom - otherTop;
                                float otherWidth = otherBox.right - otherLeftEdge;
                                float area = height * width;
                                float otherArea = otherHeight * otherWidth;
                                if (!(area > otherArea))
                                {
                                    if (!(area < otherArea))
                                    {
                                        return tieResult;
                                    }
                                }
                                else
                                {
                                    result = -1;
                                }
                            }
                        }
                        else
                        {
                            result = -1;
                        }
                    }
                }
                else
                {
                    result = -1;
                }
                tieResult = result;
                return tieResult;
            }
            case 12:
            {
                RankedCandidate candidate = (RankedCandidate) first;
                // Subtracting the first score from the second puts higher scores first.
                return ((RankedCandidate) second).score - candidate.score;
            }
            case 13:
            {
                // -1 marks an unset value and sorts before any set value
                Integer value = (Integer) first;
                Integer otherValue = (Integer) second;
                WrappedOrdering valueOrdering = TrackSelector.VALUE_ORDERING;
                // Example: -1 against 5 returns -1, 5 against -1 returns the starting 1, two -1
                // values tie, and 3 against 7 returns -4.
                if (value.intValue() == -1)
                {
                    if (otherValue.intValue() != -1)
                    {
                        return negativeResult;
                    }
                    result = 0;
                }
                else if (otherValue.intValue() != -1)
                {
                    return value.intValue() - otherValue.intValue();
                }
                negativeResult = result;
                return negativeResult;
            }
            case 14:
            {
                List tracks = (List) first;
                List otherTracks = (List) second;
                // Each list is ranked by its first track's trackIndex, so empty lists throw.
                TrackInfo track = (TrackInfo) tracks.get(0);
                TrackInfo otherTrack = (TrackInfo) otherTracks.get(0);
                return Integer.compare(track.trackIndex, otherTrack.trackIndex);
            }
            case 15:
            {
                List tracks = (List) first;
                List otherTracks = (List) second;
                // Groups are ranked by their best track under kind 18, then by size, then by their
                // best track under kind 19; Collections.max throws on an empty list.
                VideoTrackInfo best = (VideoTrackInfo) Collections.max(tracks, new SortingComparator(18));
                VideoTrackInfo otherBest = (VideoTrackInfo) Collections.max(otherTracks, new SortingComparator(18));
                return ActiveCompareChain.classify(new SortingComparator(18).compare(best, otherBest)).compareInts(tracks.size(), otherTracks.size())
                        .compareWith((VideoTrackInfo) Collections.max(tracks, new SortingComparator(19)), (VideoTrackInfo) Collections.max(otherTracks, new SortingComparator(19)),
                        new SortingComparator(19)).result();
            }
            case 16:
            {
                List tracks = (List) first;
                List otherTracks = (List) second;
                // Each list's greatest AudioTrackInfo under its natural order is compared with the
                // other's through compareWith.
                return ((AudioTrackInfo) Collections.max(tracks)).compareWith((AudioTrackInfo) Collections.max(otherTracks));
            }
            case 17:
            {
                List tracks = (List) first;
                List otherTracks = (List) second;
                // Only the first text track of each list is compared.
                return ((TextTrackInfo) tracks.get(0)).compareWith((TextTrackInfo) otherTracks.get(0));
            }
            case 18:
            {
                VideoTrackInfo info = (VideoTrackInfo) first;
                VideoTrackInfo otherInfo = (VideoTrackInfo) second;
                // Criteria are chained in this order: renderer capability, then language index
                // under ReversedNaturalOrder, then the language, role-flag and selection-flag
                // scores. After those come the profile flag, default selection, the max and min
                // constraint flags, and the mime type index, followed by decoder and hardware
                // acceleration.
                CompareChain rendererChain = chain.compareBooleans(info.withinRendererCapabilities, otherInfo.withinRendererCapabilities);
                Integer languageIndex = info.preferredLanguageIndex;
                Integer otherLanguageIndex = otherInfo.preferredLanguageIndex;
                NaturalOrder.INSTANCE.getClass();
                ReversedNaturalOrder reversedOrder = ReversedNaturalOrder.INSTANCE;
                CompareChain preferenceChain = rendererChain.compareWith(languageIndex, otherLanguageIndex, reversedOrder)
                        .compareInts(info.preferredLanguageScore, otherInfo.preferredLanguageScore)
                        .compareInts(info.preferredRoleFlagsScore, otherInfo.preferredRoleFlagsScore)
                        .compareBooleans(info.hasMainOrNoProfile, otherInfo.hasMainOrNoProfile)
                        .compareInts(info.selectionFlagsScore, otherInfo.selectionFlagsScore)
                        .compareBooleans(info.selectedByDefault, otherInfo.selectedByDefault)
                        .compareBooleans(info.withinMaxConstraints, otherInfo.withinMaxConstraints)
                        .compareBooleans(info.withinMinConstraints, otherInfo.withinMinConstraints)
                        .compareWith(info.preferredMimeTypeIndex, otherInfo.preferredMimeTypeIndex, reversedOrder);
                boolean otherUsesPrimaryDecoder = otherInfo.usesPrimaryDecoder;
                boolean usesPrimaryDecoder = info.usesPrimaryDecoder;
                CompareChain decoderChain = preferenceChain.compareBooleans(usesPrimaryDecoder, otherUsesPrimaryDecoder);
                boolean otherUsesHardwareAcceleration = otherInfo.usesHardwareAcceleration;
                boolean usesHardwareAcceleration = info.usesHardwareAcceleration;
                CompareChain accelerationChain = decoderChain.compareBooleans(usesHardwareAcceleration, otherUsesHardwareAcceleration);
                // The codec preference score is added as a last criterion only when the first
                // track uses both the primary decoder and hardware acceleration.
                return (usesPrimaryDecoder && usesHardwareAcceleration ? accelerationChain.compareInts(info.codecPreferenceScore, otherInfo.codecPreferenceScore) : accelerationChain).result();
            }
            case 19:
            {
                VideoTrackInfo info = (VideoTrackInfo) first;
                VideoTrackInfo otherInfo = (VideoTrackInfo) second;
                ValueOrdering ordering;
                // The ordering is picked from the first track alone. When it is within both max
                // constraints and renderer capabilities, bitrate and pixel count use
                // VALUE_ORDERING; otherwise they use the reversed ordering.
                if (info.withinMaxConstraints && info.withinRendererCapabilities)
                {
                    ordering = TrackSelector.VALUE_ORDERING;
                }
                else
                {
                    WrappedOrdering valueOrdering = TrackSelector.VALUE_ORDERING;
                    valueOrdering.getClass();
                    ordering = new ReversedOrdering(valueOrdering);
                }
                info.parameters.getClass();
                return chain.compareWith(info.bitrate, otherInfo.bitrate, ordering).compareWith(info.pixelCount, otherInfo.pixelCount, ordering).result();
            }
            case 20:
            {
                WeightedItem item = (WeightedItem) first;
                WeightedItem otherItem = (WeightedItem) second;
                // Ascending by index.
                return item.index - otherItem.index;
            }
            default:
            {
                WeightedItem item = (WeightedItem) first;
                WeightedItem otherItem = (WeightedItem) second;
                // Any other kind orders by weight ascending; Float.compare gives NaN a fixed place
                // above all other values and separates 0.0 from -0.0.
                return Float.compare(item.weight, otherItem.weight);
            }
        }
    }
}
