/*
 * Builds a card's body in a vertical container: a header view first, then one child view per card
 * item. Items of six kinds are gathered into one list, sorted, and each is sent by type to a
 * binder that picks a row layout. Sub-card rows and image rows can be tapped and post events on
 * the default EventBus; long text gets a description block. Separator state is kept in fields
 * across the loop. A second public bind() renders a single nominal parameter as a header plus
 * value rows.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tellatro.patientapp.R;

import eu.tellatro.card.event.ShowCardsEvent;
import eu.tellatro.card.event.ShowImageCardsEvent;
import eu.tellatro.core.CoreView;
import eu.tellatro.shared.model.CardDTO;
import eu.tellatro.shared.model.ImageSeriesParameterCardItemDTO;
import eu.tellatro.shared.model.NominalParameterCardItemDTO;
import eu.tellatro.shared.model.NumberCardItemDTO;
import eu.tellatro.shared.model.NumericalParameterCardItemDTO;
import eu.tellatro.shared.model.Orderable;
import eu.tellatro.shared.model.TextCardItemDTO;
import eu.tellatro.shared.model.ValueWithRangeDTO;
import eu.tellatro.shared.model.ValueWithRangeNumberDTO;
import eu.tellatro.shared.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InformationCardView extends CoreView {
  LinearLayout cardContainer;

  /**
   * 1-based position of the item being bound, compared with the list size to find the last item.
   */
  private int cardItemsCounter = 1;
  /**
   * Read by every row binder; once the loop sets it to false it stays false for the remaining
   * items.
   */
  private boolean hasDivider = true;

  public InformationCardView(Context context) {
    super(context);
  }

  public InformationCardView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public InformationCardView(Context context, AttributeSet attributeSet, int defaultStyleAttr) {
    super(context, attributeSet, defaultStyleAttr);
  }

  public InformationCardView(Context context, AttributeSet attributeSet, int defaultStyleAttr,
      int defaultStyleRes) {
    super(context, attributeSet, defaultStyleAttr, defaultStyleRes);
  }

  public void bind(CardDTO card) {
    // Passes false, so a card bound this way draws no separators between any of its items.
    bind(card, false);
  }

  public void bind(CardDTO card, boolean hasDivider) {
    InformationCardHeaderView cardHeaderView;
    cardHeaderView = InformationCardHeaderView_.build(getContext());
    cardHeaderView.bind(card.getDisplayName(), card.getSeverity(), card.isHighlighted());
    cardContainer.addView(cardHeaderView);

    //all card items (modules, parameters...)
    List<Orderable> cardItems = new ArrayList<>();
    // addItems appends into the same list and returns it, so each call adds only that kind's
    // items; a null or empty list adds nothing.
    cardItems = addItems(cardItems, card.getCardItems());
    cardItems = addItems(cardItems, card.getNominalParameterItems());
    cardItems = addItems(cardItems, card.getNumericalParameterItems());
    cardItems = addItems(cardItems, card.getTextCardItems());
    cardItems = addItems(cardItems, card.getImageCardItems());
    cardItems = addItems(cardItems, card.getNumberCardItems());
    // Collections.sort is stable, so items that compare equal keep the order above: sub-cards,
    // then nominal, numerical, text, image and number items.
    Collections.sort(cardItems);

    for (Orderable obj : cardItems) {
      // the last item is drawn without a separator
      if (!hasDivider || cardItemsCounter == cardItems.size()) {
        this.hasDivider = false;
      }
      // CardDTO is tested first. An object of none of these types adds no view but still advances
      // the counter.
      if (obj instanceof CardDTO) {
        bindCard((CardDTO) obj);
      } else if (obj instanceof NominalParameterCardItemDTO) {
        bindNominalCard((NominalParameterCardItemDTO) obj);
      } else if (obj instanceof NumericalParameterCardItemDTO) {
        bindNumericalCard((NumericalParameterCardItemDTO) obj);
      } else if (obj instanceof TextCardItemDTO) {
        bindTextCard((TextCardItemDTO) obj);
      } else if (obj instanceof ImageSeriesParameterCardItemDTO) {
        bindImageCard((ImageSeriesParameterCardItemDTO) obj);
      } else if (obj instanceof NumberCardItemDTO) {
        bindNumberCard((NumberCardItemDTO) obj);
      }
      cardItemsCounter++;
    }
  }

  protected List<Orderable> addItems(List<Orderable> list, List<? extends Orderable> newItems) {
    if (newItems != null && !newItems.isEmpty()) {
      list.addAll(newItems);
    }
    return list;
  }

  private void bindNumberCard(NumberCardItemDTO item) {
    InformationCardBasicItemView basicItemsView;
    basicItemsView = new InformationCardBasicItemView.ItemViewBuilder(getContext())
        .setOneLineTitle(item.getDisplayKey())
        .setOneLineValue(String.valueOf(item.getDisplayValue()))
        .hasSeparator(this.hasDivider)
        .isHighlighted(item.isHighlighted())
        .itemBuilder();
    cardContainer.addView(basicItemsView);
  }

  private void bindImageCard(ImageSeriesParameterCardItemDTO item) {
    InformationCardBasicItemView imageItemView;
    imageItemView = new InformationCardBasicItemView.ItemViewBuilder(getContext())
        .setOneLineTitle(item.getDisplayName())
        .setOneLineValue(item.getDescription())
        .setClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // getImageSeries() is called when the row is tapped, so the event carries whatever
            // series the item holds at that moment.
            EventBus.getDefault().post(new ShowImageCardsEvent(item.getImageSeries()));
          }
        })
        .setForwardIcon(true)
        .hasSeparator(this.hasDivider)
        .isHighlighted(item.isHighlighted())
        .itemBuilder();
    cardContainer.addView(imageItemView);
  }

  private void bindTextCard(TextCardItemDTO item) {
    InformationCardBasicItemView basicItemsView;
    // Long text becomes a description block with no key and no separator; short text becomes a
    // one-line row with key and value.
    if (item.isLongText()) {
      InformationCardDescriptionView informationCardDescriptionView = InformationCardDescriptionView_.build(getContext());
      informationCardDescriptionView.bind(item.getDisplayValue(), item.isHighlighted());
      cardContainer.addView(informationCardDescriptionView);
    }
    else {
      basicItemsView = new InformationCardBasicItemView.ItemViewBuilder(getContext())
          .setOneLineTitle(item.getDisplayKey())
          .setOneLineValue(item.getDisplayValue())
          .hasSeparator(this.hasDivider)
          .isHighlighted(item.isHighlighted())
          .itemBuilder();
      cardContainer.addView(basicItemsView);
    }
  }

  private void bindNumericalCard(NumericalParameterCardItemDTO item) {
    InformationCardBasicItemView basicItemsView;
    // One two-line row per value, each repeating the parameter's name, marked state and highlight.
    for (ValueWithRangeNumberDTO valueRange : item.getValues()) {
      // A missing normal-range bound is passed as 0, so min null with max 10 formats as "< 10". With
      // neither bound there is no range to show.
      basicItemsView = new InformationCardBasicItemView.ItemViewBuilder(getContext())
          .setTwoLineMainLine(item.getDisplayName())
          .setTwoLineSubLine(valueRange.getUnit())
          .setTwoLineValue(String.valueOf(valueRange.getCurrentValue()))
          .setTwoLineInterval(valueRange.getMinNormalRange() == null && valueRange.getMaxNormalRange() == null ? "" : UiUtils.formatInterval(getContext(), valueRange.getMinNormalRange() != null ? valueRange.getMinNormalRange() : 0, valueRange.getMaxNormalRange() != null ? valueRange.getMaxNormalRange() : 0))
          .setMarkedItem(item.isPositive())
          .hasSeparator(this.hasDivider)
          .isHighlighted(item.isHighlighted())
          .itemBuilder();
      cardContainer.addView(basicItemsView);
    }
  }

  private void bindNominalCard(NominalParameterCardItemDTO item) {
    InformationCardBasicItemView basicItemsView;
    // Works like the numerical binder, but here the bounds are strings and the interval text comes
    // from formatNormalRange.
    for (ValueWithRangeDTO valueRange : item.getValues()) {
      basicItemsView = new InformationCardBasicItemView.ItemViewBuilder(getContext())
          .setTwoLineMainLine(item.getDisplayName())
          .setTwoLineSubLine(valueRange.getUnit())
          .setTwoLineValue(String.valueOf(valueRange.getCurrentValue()))
          .setTwoLineInterval(formatNormalRange(valueRange.getMinNormalRange(), valueRange.getMaxNormalRange()))
          .setMarkedItem(item.isPositive())
          .hasSeparator(this.hasDivider)
          .isHighlighted(item.isHighlighted())
          .itemBuilder();
      cardContainer.addView(basicItemsView);
    }
  }

  private void bindCard(final CardDTO item) {
    InformationCardBasicItemView basicItemsView;
    basicItemsView = new InformationCardBasicItemView.ItemViewBuilder(getContext())
        .setOneLineTitle(item.getDescription()
        )
        .setOneLineValue(
            item.getInlineName() != null ? item.getInlineName() : item.getDisplayName()
        )
        .setForwardIcon(true)
        .setClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Posts the sub-card itself, so subscribers receive the whole CardDTO.
            EventBus.getDefault().post(new ShowCardsEvent(item));
          }
        })
        .hasSeparator(this.hasDivider)
        .isHighlighted(item.isHighlighted())
        .itemBuilder();
    cardContainer.addView(basicItemsView);
  }

  public void bind(NominalParameterCardItemDTO nominalParameterCardItemDTO) {
    InformationCardHeaderView headerView;
    headerView = InformationCardHeaderView_.build(getContext());
    // The header's tag is the first value's unit, so the item must have at least one value.
    headerView.bind(nominalParameterCardItemDTO.getDisplayName(), nominalParameterCardItemDTO.getValues().get(0).getUnit(),
        nominalParameterCardItemDTO.isHighlighted());
    cardContainer.addView(headerView);

    InformationCardBasicItemView valueView;
    for (ValueWithRangeDTO valueRange : nominalParameterCardItemDTO.getValues()) {
      // These rows set only the value and the interval; no name, separator or highlight is passed
      // to the builder.
      valueView = new InformationCardBasicItemView.ItemViewBuilder(getContext())
          .setTwoLineValue(valueRange.getCurrentValue())
          .setTwoLineInterval(formatNormalRange(valueRange.getMinNormalRange(), valueRange.getMaxNormalRange()))
          .itemBuilder();
      cardContainer.addView(valueView);
    }
  }

  private String formatNormalRange(String min, String max) {
    // Starts as min, which stays the result when min is present and max is not: ("3", null) gives
    // "3".
    String normalRange = min;
    if (min != null && !min.isEmpty() && max != null && !max.isEmpty()) {
      // Both bounds present: ("3", "7") is formatted through the range-interval string resource
      // with 3 and 7 as its arguments.
      normalRange = getResources().getString(R.string.InformationCardView_rangeInterval, min, max);
    } else if (min == null || min.isEmpty()) {
      // Min absent: (null, "7") gives "7", and (null, "") gives the empty string.
      if (max != null && !max.isEmpty()) {
        normalRange = max;
      } else {
        normalRange = "";
      }
    }
    return normalRange;
  }
}
