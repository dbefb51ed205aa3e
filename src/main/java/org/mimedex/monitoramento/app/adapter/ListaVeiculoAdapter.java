/*
 * Binds a list of VeiculoBean rows to freshly inflated list_veiculo views, showing plate, model,
 * ignition, last transmission, address or coordinates and speed, with three buttons per row that
 * open a telemetry dialog, VeiculoActivity or TrajetoActivity. When a GoogleMap is supplied,
 * addMaker centres that one shared map on each row's last position, adds a marker with an icon
 * fetched through LogicaService, and fills the row's ImageView with a map snapshot. updateResults
 * appends a page of results and setResults replaces the list. Both add a trailing placeholder
 * whose id, 0 or -1, getView draws as a blank end row or a "no records" message.
 */
package org.mimedex.monitoramento.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.mimedex.data.bean.RastreamentoBean;
import org.mimedex.data.bean.TelemetriaBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.TrajetoActivity;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.dialogs.DialogTelemetriaFragment;
import org.mimedex.monitoramento.app.fragments.ListaVeiculoFragment;
import org.mimedex.monitoramento.app.tools.Util;

public class ListaVeiculoAdapter extends BaseAdapter implements Serializable {
    private List<VeiculoBean> lista;
    private final Activity act;
    private ParametroTbl parametro;
    /**
     * Derived from Util's screen height when it is positive, otherwise left at 0. size is
     * height/2.5 and sets the snapshot image height; umTerco is height/3 plus size. For a height
     * of 1000, size is 400 and umTerco is 333 + 400 = 733.
     */
    private int size = 0;
    private int umTerco = 0;
    /**
     * Reassigned by getView for every real vehicle row, so it holds the main line of the most
     * recently bound row.
     */
    private LinearLayout layout = null;
    private FragmentManager fragmentManager = null;
    private ListaVeiculoFragment listaVeiculoFragment;
    private GoogleMap mapa;
    /**
     * Only stored and returned through the accessor pair at the end of the class.
     */
    private boolean scrollDeslocando = false;

    public ListaVeiculoAdapter(List<VeiculoBean> lista, Activity act, ParametroTbl parametro, FragmentManager fragmentManager, ListaVeiculoFragment listaVeiculoFragment, GoogleMap mapa) {
        this.lista = lista;
        this.act = act;
        this.parametro = parametro;
        this.fragmentManager = fragmentManager;
        this.listaVeiculoFragment = listaVeiculoFragment;
        if (Util.getInstance().getHeigth() > 0) {
            size = (int) (Util.getInstance().getHeigth()/2.5);
            umTerco = (Util.getInstance().getHeigth() / 3) + size;
        }
        this.mapa = mapa;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Placeholder rows report id 0 or -1 here, which is how getView tells them apart from real
        // vehicles.
        return lista.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final VeiculoBean veiculo;
        RastreamentoBean dados;
        TextView veiculoPlaca = null;
        TextView veiculoData = null;
        TextView veiculoLocal = null;
        TextView veiculoStatus = null;
        TextView veiculoModelo = null;
        TextView veiculoVelocidade = null;
        TextView veiculoVelocidadeLbl = null;
        Button btnIgnicao = null;
        Button btnMapa = null;
        Button btnTrajeto = null;
        ImageView imgLoading = null;

        // The recycled view is ignored and a new one is inflated on every call, so visibility
        // changes made for a placeholder row never leak into a later row.
        view = act.getLayoutInflater().inflate(R.layout.list_veiculo, parent, false);

        // Any exception while binding skips to the hiding block below and yields a row with its
        // detail fields hidden.
        try {
            veiculo = lista.get(position);
            veiculoPlaca = view.findViewById(R.id.listaVeiculoHeaderPlaca);
            veiculoData = view.findViewById(R.id.listaVeiculoHeaderData);
            veiculoStatus = view.findViewById(R.id.listaVeiculoStatus);
            veiculoLocal = view.findViewById(R.id.listaVeiculoEndereco);
            veiculoVelocidade = view.findViewById(R.id.listaVeiculoVelocidade);
            veiculoModelo = view.findViewById(R.id.listaVeiculoModelo);
            veiculoVelocidadeLbl = view.findViewById(R.id.listaVeiculoVelocidadeKm);
            btnIgnicao = view.findViewById(R.id.listaVeiculoBtnIgnicao);
            btnMapa = view.findViewById(R.id.listaVeiculoBtnMapa);
            btnTrajeto = view.findViewById(R.id.listaVeiculoBtnTrajeto);
            imgLoading = view.findViewById(R.id.listaVeiculoImagemLoading);

            // Only positive ids are real vehicles. 0 and -1 come from the placeholders appended by
            // updateResults and setResults.
            if (veiculo.getId() > 0) {
                layout = view.findViewById(R.id.listVeiculoLinhaPrincipal);
                dados = veiculo.getUltimaPosicao();
                veiculoVelocidadeLbl.setText("km/h");
                veiculoPlaca.setText(veiculo.getPlaca());
                veiculoModelo.setText(veiculo.getModelo());
                if (dados != null) {
                    veiculoStatus.setText(dados.getIgnicao());
                    veiculoData.setText(dados.getUltimaTransmissao());
                    // Non-client users also see the client and driver names on separate lines. For
                    // every user, an empty full address falls back to "latitude,longitude".
                    if (!parametro.isUsuarioCliente()) {
                        if (dados.getEnderecoCompleto().equals("")) {
                            veiculoLocal.setText(dados.getLatitude() + "," + dados.getLongitude() + "\r\n" + veiculo.getClienteNome() + "\r\n" + veiculo.getCondutorNome());
                        } else {
                            veiculoLocal.setText(dados.getEnderecoCompleto() + "\r\n" + veiculo.getClienteNome() + "\r\n" + veiculo.getCondutorNome());
                        }
                    } else {
                        if (!dados.getEnderecoCompleto().equals("")) {
                            veiculoLocal.setText(dados.getEnderecoCompleto());
                        } else {
                            veiculoLocal.setText(dados.getLatitude() + "," + dados.getLongitude());
                        }
                    }
                    // Concatenating with "" turns the numeric speed into a string for setText.
                    veiculoVelocidade.setText(dados.getVelocidade() + "");
                    // Each button carries the vehicle as its tag, so the listeners read the
                    // clicked row's vehicle from the view they receive and not from a captured
                    // variable.
                    btnIgnicao.setTag(veiculo);
                    btnMapa.setTag(veiculo);
                    btnTrajeto.setTag(veiculo);
                    // The label changes only when the ignition alert is already on. The dialog
                    // receives the same flag through setAtivo.
                    if (veiculo.getAlertaIgnicao())
                        btnIgnicao.setText("Remover ignição");
                    btnIgnicao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //chamo o Dialog de interação de telemetrias
                            VeiculoBean item = ((VeiculoBean) view.getTag());
                            // Builds an ignition telemetry item and passes the list fragment to
                            // DialogTelemetriaFragment together with the vehicle and parameters.
                            TelemetriaBean telemetria = new TelemetriaBean();
                            telemetria.setId(1);
                            telemetria.setNome("Ignição");
                            telemetria.setAtivo(item.getAlertaIgnicao());
                            telemetria.setTipo(1);
                            new DialogTelemetriaFragment(telemetria, item, parametro, fragmentManager, null, listaVeiculoFragment, null).show(fragmentManager, "Telemetria");

                        }
                    });
                    btnMapa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VeiculoBean item = ((VeiculoBean) view.getTag());
                            // The map and trajectory screens both receive the id and plate as
                            // extras, and the trajectory screen also receives the icon.
                            Intent intent = new Intent(view.getContext(), VeiculoActivity.class);
                            intent.putExtra("veiculoId", item.getId());
                            intent.putExtra("veiculoPlaca", item.getPlaca());
                            view.getContext().startActivity(intent);
                        }
                    });
                    btnTrajeto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VeiculoBean item = ((VeiculoBean) view.getTag());
                            Intent intent = new Intent(view.getContext(), TrajetoActivity.class);
                            intent.putExtra("veiculoId", item.getId());
                            intent.putExtra("veiculoPlaca", item.getPlaca());
                            intent.putExtra("veiculoIcone", item.getIcone());
                            view.getContext().startActivity(intent);
                        }
                    });
                    // Without a map the image is hidden. With one, the image height is set to size
                    // before addMaker fills it from the snapshot callback.
                    if (mapa != null) {
                        imgLoading.getLayoutParams().height = size;
                        addMaker(veiculo, imgLoading);
                    } else {
                        imgLoading.setVisibility(View.GONE);
                    }
                    // Returning here keeps the hiding block at the end from running for a fully
                    // bound row.
                    return view;
                } else {
                    // A vehicle with no last position shows "SEM COMUNICAÇÃO" and blanks its other
                    // fields, but its buttons stay visible with no listeners attached.
                    imgLoading.setVisibility(View.GONE);
                    veiculoStatus.setText("");
                    veiculoData.setText("SEM COMUNICAÇÃO");
                    veiculoLocal.setText("");
                    veiculoVelocidade.setText("");
                    return view;
                }
            } else {
                // Id -1 shows a centred "no records" message. Id 0 hides even the location text,
                // so after the hiding block the end-of-list row is empty.
                if (veiculo.getId() == -1) {
                    veiculoLocal.setText("Nenhum registro localizado");
                    veiculoLocal.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else
                    veiculoLocal.setVisibility(View.GONE);
                imgLoading.setVisibility(View.GONE);
            }
        } catch (Exception erro) {
        }

        // Linha sem veículo ou com erro: oculta os campos de detalhe
        try {
            // If binding failed before the views were looked up, these are null and the catch
            // stops at the first one that is.
            imgLoading.setVisibility(View.GONE);
            view.findViewById(R.id.listaVeiculoStatusLbl).setVisibility(View.GONE);
            veiculoPlaca.setVisibility(View.GONE);
            veiculoData.setVisibility(View.GONE);
            veiculoStatus.setVisibility(View.GONE);
            veiculoVelocidade.setVisibility(View.GONE);
            veiculoModelo.setVisibility(View.GONE);
            veiculoVelocidadeLbl.setVisibility(View.GONE);
            btnIgnicao.setVisibility(View.GONE);
            btnMapa.setVisibility(View.GONE);
            btnTrajeto.setVisibility(View.GONE);
        } catch (Exception erro) {
        }
        return view;
    }

    public ArrayList<VeiculoBean> getLista() {
        // The cast succeeds only when the list given to the constructor or to setResults is an
        // ArrayList.
        return (ArrayList<VeiculoBean>) lista;
    }

    /**
     * Adds results to the current list. A non-empty page first gets its own id 0 row, so two pages
     * leave two id 0 rows in the list. An empty page adds nothing unless the list is also empty,
     * in which case it adds the id -1 row and clears the map. results must accept add.
     */
    public void updateResults(List<VeiculoBean> results, ParametroTbl parametro) {
        VeiculoBean v = new VeiculoBean();
        this.parametro = parametro;
        if (results.size() > 0) {
            v.setId(0);
            results.add(v);
        } else {
            if (lista.size() == 0) {
                v.setId(-1);
                results.add(v);
                // A screen too small for the map builds the adapter without one.
                if (mapa != null) mapa.clear();
            }
        }

        //Triggers the list update
        lista.addAll(results);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with results itself, not a copy, after appending one placeholder: id 0
     * when there are rows, id -1 when there are none. Unlike updateResults it always clears the
     * map, when there is one.
     */
    public void setResults(List<VeiculoBean> results, ParametroTbl parametro) {
        this.parametro = parametro;
        VeiculoBean v = new VeiculoBean();
        if (results.size() > 0) {
            v.setId(0);
            results.add(v);
        } else {
            v.setId(-1);
            results.add(v);
        }
        // The caller's list becomes the adapter's list, so later updateResults calls add into that
        // same object.
        lista = results;
        if (mapa != null) mapa.clear();
        notifyDataSetChanged();
    }

    /**
     * The snapshot image height computed in the constructor, or 0 when no screen height was known.
     */
    public int getSize() {
        return size;
    }


    /**
     * Does nothing when the vehicle has no last position. Otherwise it moves the shared map to
     * that point at zoom 18 without animation, so the snapshot is taken at that position.
     */
    public void addMaker(final VeiculoBean veiculo, final ImageView imgLoad) {
        MarkerOptions markerOptions;
        RastreamentoBean ultimaPosicao = veiculo.getUltimaPosicao();
        if (ultimaPosicao == null)
            return;
        LatLng ponto = new LatLng(ultimaPosicao.getLatitude(), ultimaPosicao.getLongitude());
        //Posiciona no Ponto
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ponto, 18));
        markerOptions = new MarkerOptions();
        markerOptions.position(ponto);
        markerOptions.title(veiculo.getPlaca());
        Marker maker = mapa.addMarker(markerOptions);
        try {
            // If fetching or decoding the icon fails, the exception is swallowed and the marker
            // keeps the default icon.
            byte[] imagem = LogicaService.getInstance().getImagem(veiculo.getIcone()).getImagem();
            Bitmap icone = BitmapFactory.decodeByteArray(imagem, 0, imagem.length);
            maker.setIcon(BitmapDescriptorFactory.fromBitmap(icone));//ICONE
        } catch (Exception erro) {
        }
        // The snapshot arrives later through the callback and is written into the ImageView passed
        // in. Because one map serves every row, the camera may have moved for another row by then.
        mapa.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                imgLoad.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Paired with isScrollDeslocando so outside code can record and check this flag on the
     * adapter.
     */
    public void setScrollDeslocando(boolean scrollDeslocando) {
        this.scrollDeslocando = scrollDeslocando;
    }

    public boolean isScrollDeslocando() {
        return scrollDeslocando;
    }
}
