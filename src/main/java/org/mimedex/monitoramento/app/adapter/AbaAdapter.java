/*
 * Supplies a pager with fragments and their tab titles. The two are held in parallel lists, so the
 * same index selects both a page and its title.
 */
package org.mimedex.monitoramento.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AbaAdapter extends FragmentPagerAdapter {

	private List<Fragment> listFragment   	= null;
	private List<String> listTitulo  		= null;
	
	public AbaAdapter(FragmentManager fm) {
		super(fm);
		listFragment = new ArrayList<Fragment>();
		listTitulo = new ArrayList<String>();
	}
	
	/**
	 * Appends to both lists together. This keeps title i aligned with fragment i, which
	 * getPageTitle depends on.
	 */
	public void add(Fragment classFragment, String titulo) {
		this.listFragment.add(classFragment);
		this.listTitulo.add(titulo);
	}

	@Override
	public Fragment getItem(int index) {
		return this.listFragment.get(index);
	}

	@Override
	public int getCount() {
		return this.listFragment.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return listTitulo.get(position);
	}
}
