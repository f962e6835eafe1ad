/*
 * Drives ticket selection for one sector: each ticket type gets a ValueSelector row where a
 * quantity is chosen, and types sold by table, where getMesa is "S", also get a spinner of tables.
 * The adapter holds the caller's ticket list and writes into its items: choosing a table resets
 * the quantity and stores the table, and getNotEmptyItems later turns the list into what should be
 * sold, adding extra-lot tickets. Rows are rebuilt from the model on every bind, so the selection
 * shown always comes from the stored items.
 */
package gestor.listadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.model.Sector;
import gestor.model.TableConfig;
import gestor.model.TicketType;
import gestor.spinneradapter.TableSpinnerAdapter;
import gestor.utils.currency.CurrencyUtil;
import gestor.view.ValueSelector;

import java.util.ArrayList;

public class TicketListAdapter extends BaseAdapter
{
    /**
     * Shared with the caller; quantities and tables set here are stored on these objects and read
     * back by getNotEmptyItems and getItems.
     */
    private ArrayList<TicketType> tickets;
    private Activity activity;
    /**
     * Only its name is used, as a prefix of each row's label.
     */
    private Sector sector;

    public TicketListAdapter(Sector sector, ArrayList<TicketType> tickets, Activity context)
    {
        this.tickets = tickets;
        this.activity = context;
        this.sector = sector;
    }

    private static class ViewHolder
    {
        TextView ticketInformation;
        TextView valueTextView;
        ImageView minusButton,plusButton;
        Spinner spTable;
        TableSpinnerAdapter adapter;
    }

    @Override
    public int getCount()
    {
        return tickets.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With one type per row, the list hands back a convertView only for the position that
        // created it, so the selector and spinner listener built in getView keep pointing at the
        // right ticket type.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // A list takes no adapter with fewer than one view type, as for a sector without tickets.
        return Math.max(1, getCount());
    }

    /**
     * The table branch is tested first, so a whole-table ticket is added whatever its quantity and
     * never gets an extra lot. Items matching neither branch, such as those with quantity 0 and no
     * table, are left out. Calling this changes the items themselves, since whole-table quantities
     * are rewritten to 1.
     */
    public ArrayList<TicketType>   getNotEmptyItems()
    {
        ArrayList<TicketType>   notEmpties = new ArrayList<>();

        for(TicketType item : tickets)
        {
            //validate if it's a ticket sold per table
            if(item.getSelectedTable()  != null && item.getAssento_parcial().equals("N"))
            {
                //override the ticket quantity to generate a 1 ticket per table
                item.setQuantidade(1);
                notEmpties.add(item);
            }
            else if(item.getQuantidade() > 0){
                notEmpties.add(item);

                System.out.println("Registrado " + item.getNome());

                // An extra lot is added only when its code is non-null, non-empty and not "0"; a
                // code that is not an integer makes parseInt below throw NumberFormatException.
                if(item.getIte_cod_ad() != null &&
                        !item.getIte_cod_ad().equals("") &&
                        !item.getIte_cod_ad().equals("0"))
                {
                    System.out.println("Lote extra: " + item.getIte_cod_ad());
                    // Extra quantity is ticket quantity times getQtd_ad, so 2 tickets at 3 per
                    // ticket give 6. It keeps the same map id and payment form as its ticket.
                    TicketType freeTicket = new TicketType(Integer.parseInt(item.getIte_cod_ad()),
                            item.getLot_nome_ad(),
                            item.getIte_valor_ad(),
                            (item.getQuantidade() * item.getQtd_ad()));

                    freeTicket.setMapa_id(item.getMapa_id());
                    freeTicket.setLot_forma_pagto(item.getLot_forma_pagto());
                    notEmpties.add(freeTicket);
                }
            }
        }

        return notEmpties;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        // Final so the spinner listener below can capture this ticket type.
        final TicketType ticketType = tickets.get(position);

        if (convertView == null)
        {

            viewHolder = new ViewHolder();

            // The ValueSelector is itself the row view and is built around this ticket type; the
            // views below are looked up inside it.
            final ValueSelector selector = new ValueSelector(activity, ticketType);
            convertView = selector;

            viewHolder.ticketInformation = (TextView) convertView.findViewById(R.id.ticketInformation);
            viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
            viewHolder.minusButton = (ImageView) convertView.findViewById(R.id.minusButton);
            viewHolder.plusButton = (ImageView) convertView.findViewById(R.id.plusButton);

            viewHolder.spTable =(Spinner) convertView.findViewById(R.id.spTable);

            // Spinner setup runs only when the row is created, so each position gets one table
            // adapter and one listener.
            if(ticketType.getMesa().equals("S"))
            {
                final TableSpinnerAdapter adapter = new TableSpinnerAdapter(activity,
                        R.layout.sector_row_item, ticketType.getTables());

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                viewHolder.spTable.setAdapter(adapter);

                viewHolder.spTable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l)
                    {
                        // Any selection clears the quantity to 0 in both the ticket and the
                        // selector before the new table is applied, so a count chosen for one
                        // table does not carry over to another.
                        TableConfig mesa = (TableConfig) adapter.getItem(pos);


                        System.out.println("Mesa seleciona: " + mesa.getMes_numero());

                        ticketType.setQuantidade(0);
                        selector.setValue(0);

                        // "Selecione..." stands for no choice: the table goes back to null with a
                        // maximum of 0. A real table sets the maximum to its getAmount.
                        if(!mesa.getMes_numero().equals("Selecione..."))
                        {
                            System.out.println("Selecionado a mesa e valor max " + mesa.getAmount());
                            ticketType.setSelectedTable(mesa);
                            selector.setMaxValue(mesa.getAmount());
                        }
                        else
                        {
                            System.out.println("Setando como mesa null e valor max 0");
                            ticketType.setSelectedTable(null);
                            selector.setMaxValue(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }


            convertView.setTag(viewHolder);

        }else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The label is sector name, ticket name and formatted unit price.
        viewHolder.ticketInformation.setText(sector.getNome() + " "  + ticketType.getNome() + " - " +
                CurrencyUtil.toCurrency(ticketType.getValor(), false));
        // The shown quantity is read back from the model on every bind.
        viewHolder.valueTextView.setText(ticketType.getQuantidade()+"");

        if(ticketType.getMesa().equals("S"))
        {
            viewHolder.spTable.setVisibility(View.VISIBLE);

            // Restores the spinner from the stored table.
            if(ticketType.getSelectedTable() != null)
            {
                // getPosition looks the table up by equality in the spinner's list, so the stored
                // table must equal one of its entries to be reselected.
                ArrayAdapter myAdap = (ArrayAdapter) viewHolder.spTable.getAdapter(); //cast to an ArrayAdapter

                int spinnerPosition = myAdap.getPosition(ticketType.getSelectedTable());


                viewHolder.spTable.setSelection(spinnerPosition);
            }

            // Tables with partial seats ("S") keep the quantity controls; otherwise the table is
            // sold whole, so quantity text and buttons are hidden and getNotEmptyItems later fixes
            // the quantity at 1.
            if(ticketType.getAssento_parcial().equals("S")){

                viewHolder.spTable.setVisibility(View.VISIBLE);
            }else
            {
                viewHolder.valueTextView.setVisibility(View.GONE);
                viewHolder.minusButton.setVisibility(View.GONE);
                viewHolder.plusButton.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Returns the live list, including types at quantity 0 and without the extra lots that
     * getNotEmptyItems adds.
     */
    public ArrayList<TicketType> getItems() {
        return tickets;
    }
}
